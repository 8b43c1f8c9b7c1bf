// Stand-in for the IM cloud UI kit model io.rong.imkit.model.Draft (vendor SDK served by no registry).
package io.rong.imkit.model;

public class Draft {
    private String id;
    private int type;
    private String content;
    private String images;

    public Draft(String id, Integer type, String content, String images) {
        this.id = id;
        this.type = type == null ? 0 : type;
        this.content = content;
        this.images = images;
    }

    public String getId() { return id; }
    public int getType() { return type; }
    public String getContent() { return content; }
    public String getImages() { return images; }
}
