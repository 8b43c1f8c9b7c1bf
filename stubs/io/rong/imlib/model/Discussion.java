// Stand-in for the IM cloud SDK class io.rong.imlib.model.Discussion (vendor SDK served by no registry).
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/** A discussion (group chat): id, name, creator and members. */
public class Discussion {
    private String id;
    private String name;
    private String creatorId;
    private boolean isOpen = true;
    private List<String> memberIdList = new ArrayList<String>();

    public Discussion(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Discussion(String id, String name, String creatorId, boolean isOpen, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        this.isOpen = isOpen;
        if (memberIdList != null) {
            this.memberIdList = new ArrayList<String>(memberIdList);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public List<String> getMemberIdList() {
        return memberIdList;
    }

    public void setMemberIdList(List<String> memberIdList) {
        this.memberIdList = memberIdList;
    }
}
