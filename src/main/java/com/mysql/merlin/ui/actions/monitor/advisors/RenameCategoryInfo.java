/*
 * Returns a category's current name as JSON under category.name, looking the category up by
 * categoryId. A failure in the lookup or in building the JSON is recorded with setException and as
 * a JSON error. The result always comes from getResult.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONObject;

public class RenameCategoryInfo extends BaseJSONAction {
  private static final long serialVersionUID = 1L;

  private int categoryId;

  public void setCategoryId(final int categoryId) {
    this.categoryId = categoryId;
  }

  @Override
  public String execute() {
    try {
      final Category category = getApplicationService().findCategory(categoryId);
      final JSONObject categoryObject = new JSONObject();
      jsonContainer.put("category", categoryObject);
      categoryObject.put("name", category.getName());
    } catch (final Exception e) {
      setException(e);
      addJsonError(e);
    }
    return getResult();
  }
}
