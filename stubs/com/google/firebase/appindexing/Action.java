// Stand-in for Firebase App Indexing's Action (com.google.firebase:firebase-appindexing): App Indexing needs the
// Play services app and Google's servers. An action is the name and URL of what the user views.
package com.google.firebase.appindexing;

public class Action {

    private final String name;
    private final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
