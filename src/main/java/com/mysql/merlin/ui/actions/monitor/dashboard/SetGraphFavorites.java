/*
 * Saves the user's chosen dashboard graphs into the fixed favourite slots and marks them as
 * user-set. More than MAX_FAVORITES choices are rejected as a whole and nothing is stored.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;

public class SetGraphFavorites extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String[] favorites;

    public void setFavorites(String[] favorites) {
        this.favorites = favorites;
    }

    public String execute() {
        try {
            if (favorites.length > Dashboard.MAX_FAVORITES ) {
                addJsonError( getTxt("dashboard.popup.graphDefaults.error.maxFavoritesExceeded", Dashboard.MAX_FAVORITES) );
            } else {
                for (int i=0; i<Dashboard.MAX_FAVORITES; ++i) {
                    String value = "";
                    // Slots past the end of the submitted array, and any slot holding the "none"
                    // option, are written as empty text. For example, two choices clear slots 2 to
                    // 5 left over from an earlier save.
                    if (favorites.length > i) {
                        if (favorites[i].equals(NONE_OPTION)) {
                            value = "";
                        } else {
                            value = favorites[i];
                        }
                    }
                    getApplicationService().setUserProperty(getUser(), "graph.favorite." + Integer.toString(i), value);
                }
                getApplicationService().setUserProperty(getUser(), "graph.favorite.userSet", "true");
            }
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        return getResult();
    }

}
