/*
 * Reports the maximum slot count and the current favourite list for the favourites popup. User-set
 * slots are returned in slot order, and the default dashboard list is returned when the user has
 * never saved favourites.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONArray;

public class SetGraphFavoritesInfo extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    public String execute() {
        try {
            jsonContainer.put("maxFavorites", Dashboard.MAX_FAVORITES);
            final JSONArray favorites = new JSONArray();
            jsonContainer.put("favorites", favorites);
            final Boolean isUserSet = getApplicationService().getUserPropertyAsBoolean(getUser(), "graph.favorite.userSet");
            if (isUserSet != null && isUserSet) {
                for (int i = 0; i < Dashboard.MAX_FAVORITES; i++) {
                    final String favorite = getApplicationService().getUserPropertyAsString(getUser(), "graph.favorite." + Integer.toString(i));
                    // Only missing slots are skipped; slots saved as empty text are kept, so the
                    // popup sees every stored position.
                    if (favorite != null) {
                        favorites.put(favorite);
                    }
                }
                // When no slot exists at all, a single "none" entry is returned so the list is
                // never empty for a user-set profile.
                if (favorites.length() == 0) {
                    favorites.put(NONE_OPTION);
                }
            } else {
                for (String favorite : Dashboard.DEFAULT_GRAPH_FAVORITES) {
                    favorites.put(favorite);
                }
            }
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        return getResult();
    }
}
