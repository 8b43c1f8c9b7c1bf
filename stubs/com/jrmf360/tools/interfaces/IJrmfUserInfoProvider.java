// Stand-in for the JRMF red-packet SDK interface com.jrmf360.tools.interfaces.IJrmfUserInfoProvider (vendor SDK served by no registry).
package com.jrmf360.tools.interfaces;

public interface IJrmfUserInfoProvider {
    void getUserInfo(String userId, IUserInfoListener listener);
}
