/*
 * Lists every monitor category sorted by name, each with its rules sorted by name. execute gets
 * the sorted categories and appends a CategoryInfo for each to the shared container. It then fills
 * that entry's rules through populateCategoryInfo, which queries the rules by the category's id.
 * An exception is stored with setException and yields ERROR, leaving in the list any categories
 * already added.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Comparators;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ManageRules extends BaseAction {
  private static final long serialVersionUID = 1L;

  // properties
  private final CategoryContainer categoryContainer = new CategoryContainer();

  // getters and setters
  public List<CategoryInfo> getCategories() {
    return categoryContainer.categories;
  }

  @Override
  public String execute() throws Exception {
    try {
      final Category[] allCategories = getSortedCategories();
      for (final Category category : allCategories) {
        final CategoryInfo categoryInfo = new CategoryInfo(category);
        categoryContainer.categories.add(categoryInfo);
        populateCategoryInfo(categoryInfo);
      }
    } catch (final Exception e) {
      setException(e);
      return ERROR;
    }
    return SUCCESS;
  }

  private void populateCategoryInfo(final CategoryInfo categoryInfo) {
    // One service lookup per category, so the number of calls grows with the number of categories.
    final Monitor[] allRules = getApplicationService().listMonitorsbyCategoryId(categoryInfo.category.getId());
    Arrays.sort(allRules, Comparators.RULE_NAME_COMPARITOR);
    for (final Monitor rule : allRules) {
      final RuleInfo ruleInfo = new RuleInfo(rule);
      categoryInfo.rules.add(ruleInfo);
    }
  }

  private Category[] getSortedCategories() {
    final Category[] allCategories = getApplicationService().listMonitorCategories();
    Arrays.sort(allCategories, Comparators.CATEGORY_NAME_COMPARATOR);
    return allCategories;
  }

  /**
   * Holds the list that getCategories exposes; in the shown code only execute adds to it.
   */
  public static class CategoryContainer {
    final List<CategoryInfo> categories = new LinkedList<CategoryInfo>();
  }

  public static class RuleInfo {
    public final Monitor rule;
    public boolean certified = true;

    public RuleInfo(final Monitor rule) {
      this.rule = rule;
    }
  }

  public static class CategoryInfo {
    public final Category category;
    public final List<RuleInfo> rules = new LinkedList<RuleInfo>();

    CategoryInfo(final Category category) {
      this.category = category;
    }
  }
}
