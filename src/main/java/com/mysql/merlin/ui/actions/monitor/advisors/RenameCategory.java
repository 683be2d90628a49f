/*
 * Renames a category in answer to a JSON request. setName trims the incoming name, and execute
 * adds a JSON error when getStr().nullOrEmpty flags it. Otherwise it loads the category by id,
 * sets the name, saves it with updateCategory and adds a success message. Exceptions are recorded
 * with setException and as a JSON error, and the result always comes from getResult.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONObject;

public class RenameCategory extends BaseJSONAction {
  private static final long serialVersionUID = 1L;

  private int categoryId;
  private String name;

  public void setCategoryId(final int categoryId) {
    this.categoryId = categoryId;
  }

  public void setName(final String name) {
    this.name = name.trim();
  }

  @Override
  public String execute() {
    // A new container is created before any error can be added to it.
    jsonContainer = new JSONObject();
    try {
      if (getStr().nullOrEmpty(name)) {
        addJsonError(getTxt("advisors.manageRules.popup.renameCategory.error.emptyName"));
      } else {
        final Category category = getApplicationService().findCategory(categoryId);
        category.setName(name);
        getApplicationService().updateCategory(category);
        addActionMessage(getTxt("advisors.manageRules.popup.renameCategory.notice.success"));
      }
    } catch (final Exception e) {
      setException(e);
      addJsonError(e);
    }
    return getResult();
  }
}
