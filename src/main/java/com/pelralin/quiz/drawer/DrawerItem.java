/*
 * A drawer entry given either as two ints, name and icon, or as text; the form not given keeps its
 * defaults.
 */
package com.pelralin.quiz.drawer;

public class DrawerItem {

    public int name;
    public int icon;
    private String text;

    public DrawerItem(int name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public DrawerItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
