package com.calvivik.view.bean;

/**
 * One entry of the server's organisation tree (client.do?method=getOrganization): a subcompany or
 * a department (id with a "d" prefix), its name, its type ("subcompany" or a department type) and
 * the id of its parent (empty or "-1" at the top).
 */
public class HrmOrganization {
    private String id;
    private String name;
    private String type;
    private String pid;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
