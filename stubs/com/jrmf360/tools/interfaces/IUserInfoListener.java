// Stand-in for the JRMF red-packet SDK interface com.jrmf360.tools.interfaces.IUserInfoListener (vendor SDK served by no registry).
package com.jrmf360.tools.interfaces;

public interface IUserInfoListener {
    void onSuccess(String avatarUrl, String nickName);
}
