// Stand-in for Google Play services App Indexing (com.google.android.gms.appindexing), which no
// registry serves: a user action on an indexed page, kept as given; nothing is sent anywhere.
package com.google.android.gms.appindexing;

/**
 * Keeps an action type, its object and a status that the Builder sets to STATUS_TYPE_COMPLETED
 * unless told otherwise; build() copies the builder's fields into an Action whose fields never
 * change afterwards, without checking any of them.
 */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";
    public static final String STATUS_TYPE_ACTIVE = "http://schema.org/ActiveActionStatus";

    private final String type;
    private final Thing object;
    private final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    public String getType() {
        return type;
    }

    public Thing getObject() {
        return object;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus = STATUS_TYPE_COMPLETED;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
