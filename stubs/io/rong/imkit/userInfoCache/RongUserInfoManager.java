// Stand-in for the IM cloud UI kit cache io.rong.imkit.userInfoCache.RongUserInfoManager (vendor SDK served by no
// registry): user, discussion and public-service info, filled from RongIM's UserInfoProvider on a miss.
package io.rong.imkit.userInfoCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<String, UserInfo>();
    private final Map<String, Discussion> discussions = new ConcurrentHashMap<String, Discussion>();
    private final Map<String, PublicServiceProfile> publicServices = new ConcurrentHashMap<String, PublicServiceProfile>();

    private String currentUserId;

    /** Fork: opens the cache of this user (a new user starts with an empty cache). */
    public static void connectDB(android.content.Context context, String userId) {
        if (userId != null && !userId.equals(INSTANCE.currentUserId)) {
            INSTANCE.users.clear();
            INSTANCE.discussions.clear();
            INSTANCE.publicServices.clear();
        }
        INSTANCE.currentUserId = userId;
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo u = users.get(userId);
        if (u == null && RongIM.getUserInfoProvider() != null) {
            u = RongIM.getUserInfoProvider().getUserInfo(userId);
            if (u != null) {
                users.put(userId, u);
            }
        }
        return u;
    }

    public void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            users.put(info.getUserId(), info);
        }
    }

    public Discussion getDiscussionInfo(String id) {
        return id == null ? null : discussions.get(id);
    }

    public void setDiscussionInfo(Discussion d) {
        if (d != null && d.getId() != null) {
            discussions.put(d.getId(), d);
        }
    }

    public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String id) {
        return id == null ? null : publicServices.get(type + "/" + id);
    }

    public void setPublicServiceProfile(PublicServiceProfile p) {
        if (p != null) {
            publicServices.put(Conversation.PublicServiceType.setValue(p.getConversationType().getValue()) + "/" + p.getTargetId(), p);
        }
    }
}
