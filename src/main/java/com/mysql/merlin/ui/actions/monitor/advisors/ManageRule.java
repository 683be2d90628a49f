/*
 * Prepares the rule form in one of three modes: edit loads an existing rule, copy loads one under
 * a new name and version, and create starts blank. Each mode sets sourceAction, then fills every
 * form field through getDisplayString or getDisplayValue, passing the rule's value (or null) and
 * that field's key. It then builds the collect rows, taking a list from getActionUserInput under
 * COLLECTINFO_KEY over the rule's own collects. The category and item dropdowns are built on the
 * first getter call and cached. The category list marks the option matching categoryId, so it has
 * to be read after a mode method has set that field. Any exception in a mode is stored with
 * setException and yields ERROR.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Comparators;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;

@SuppressWarnings("unchecked")
public class ManageRule extends BaseAction implements ServletRequestAware {
  private static final long serialVersionUID = 1L;

  // properties
  private String ruleUuid;
  private String sourceAction; // edit, copy, or create
  private String name;
  private Integer categoryId;
  private String categoryName;
  private boolean certified = false;
  private String version;
  private String expression;
  private String description;
  private String advice;
  private String command;
  private String info;
  /**
   * Hour and minute parts of the rule's default frequency, each formatted by Interval.padZero when
   * loaded from a rule.
   */
  private String defaultFrequencyHours;
  private String defaultFrequencyMinutes;
  private String infoThreshold;
  private String warningThreshold;
  private String criticalThreshold;
  /**
   * Keys that name each form field in the calls to getDisplayString, getDisplayValue and
   * getActionUserInput; the three threshold keys are all lower case, unlike their field names.
   */
  public static final String NAME_KEY = "name";
  public static final String CATEGORYID_KEY = "categoryId";
  public static final String CATEGORYNAME_KEY = "categoryName";
  public static final String VERSION_KEY = "version";
  public static final String EXPRESSION_KEY = "expression";
  public static final String DESCRIPTION_KEY = "description";
  public static final String ADVICE_KEY = "advice";
  public static final String COMMAND_KEY = "command";
  public static final String INFO_KEY = "info";
  public static final String DEFAULTFREQUENCYHOURS_KEY = "defaultFrequencyHours";
  public static final String DEFAULTFREQUENCYMINUTES_KEY = "defaultFrequencyMinutes";
  public static final String INFOTHRESHOLD_KEY = "infothreshold";
  public static final String WARNINGTHRESHOLD_KEY = "warningthreshold";
  public static final String CRITICALTHRESHOLD_KEY = "criticalthreshold";
  public static final String COLLECTINFO_KEY = "collectInfo";

  /**
   * Filled on the first call to getCategoryOptions or getItemOptions; once a list is non-empty it
   * is returned as is, so a later change to categoryId does not move the selected mark.
   */
  private List<Option> categoryOptions = new ArrayList<Option>();
  private List<Option> itemOptions = new ArrayList<Option>();
  /**
   * Collect rows of variable name, item id and instance; a mode method either appends to this list
   * or replaces it with the list from user input.
   */
  private List<CollectInfo> collectInfoList = new LinkedList<CollectInfo>();

  /**
   * Set by Struts through ServletRequestAware before an action method runs; getSourceActionUrl
   * reads it and fails if it was never set.
   */
  private HttpServletRequest httpServletRequest;

  public void setServletRequest(final HttpServletRequest httpServletRequest) {
    this.httpServletRequest = httpServletRequest;
  }

  /**
   * Joins the servlet path and the query string, adding "?query" only when the query is non-empty;
   * for example, path /rule.action with query ruleUuid=x gives /rule.action?ruleUuid=x.
   */
  public String getSourceActionUrl() {
    String path = httpServletRequest.getServletPath();
    final String queryString = httpServletRequest.getQueryString();
    if ((queryString != null) && (queryString.length() != 0)) {
      path = path + "?" + queryString;
    }
    return path;
  }

  public void setRuleUuid(final String ruleUuid) {
    this.ruleUuid = ruleUuid;
  }

  public String getRuleUuid() {
    return ruleUuid;
  }

  public String getSourceAction() {
    return sourceAction;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns -1 while categoryId is null, the same value the "new category" option carries in
   * getCategoryOptions.
   */
  public int getCategoryId() {
    return (categoryId != null) ? categoryId : -1;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public boolean isCertified() {
    return certified;
  }

  @Override
  public String getVersion() {
    return version;
  }

  public String getExpression() {
    return expression;
  }

  public String getDescription() {
    return description;
  }

  public String getAdvice() {
    return advice;
  }

  public String getCommand() {
    return command;
  }

  public String getInfo() {
    return info;
  }

  public String getInfoThreshold() {
    return infoThreshold;
  }

  public String getWarningThreshold() {
    return warningThreshold;
  }

  public String getCriticalThreshold() {
    return criticalThreshold;
  }

  public String getDefaultFrequencyHours() {
    return defaultFrequencyHours;
  }

  public String getDefaultFrequencyMinutes() {
    return defaultFrequencyMinutes;
  }

  /**
   * Builds the list once: a first option with value "-1" labelled with the new-category text, then
   * every category sorted by name. The category whose id equals categoryId is marked selected, and
   * none is marked when categoryId is null.
   */
  public List<Option> getCategoryOptions() {
    if (categoryOptions.size() > 0) {
      return categoryOptions;
    }
    final Category[] categories = getApplicationService().listMonitorCategories();
    Arrays.sort(categories, Comparators.CATEGORY_NAME_COMPARATOR);
    categoryOptions.add(new Option("-1", getTxt("advisors.manageRule.option.categories.new")));
    for (final Category category : categories) {
      final int currentCategoryId = category.getId();
      final Option tempOption = new Option(currentCategoryId, category.getName());
      if ((categoryId != null) && (categoryId == currentCategoryId)) {
        tempOption.setSelected(true);
      }
      categoryOptions.add(tempOption);
    }
    return categoryOptions;
  }

  /**
   * Builds the list once, one option per item sorted by item name, valued by item id and labelled
   * namespace:class:attribute; namespace a, class b and attribute c give the label a:b:c.
   */
  public List<Option> getItemOptions() {
    if (itemOptions.size() > 0) {
      return itemOptions;
    }
    final Item[] items = getApplicationService().listAllItems();
    Arrays.sort(items, Comparators.ITEM_NAME_COMPARATOR);
    for (final Item item : items) {
      final String value = item.getNameSpace() + ":" + item.getClassName() + ":" + item.getAttribName();
      itemOptions.add(new Option(item.getItemId(), value));
    }
    return itemOptions;
  }

  public List<CollectInfo> getCollectInfoList() {
    return collectInfoList;
  }

  /**
   * Loads the rule by ruleUuid and fills every field from it; only this mode keeps the rule's
   * certified flag and version. categoryName gets no value from the rule, only whatever its key
   * resolves to.
   */
  public String edit() {
    try {
      sourceAction = "edit";
      final Monitor rule = getApplicationService().findMonitorByUuid(ruleUuid);
      name = getDisplayString(null, rule.getName(), NAME_KEY);
      // The result is cast to Integer, so whatever getDisplayValue returns for this key must be an
      // Integer or null.
      categoryId = (Integer) getDisplayValue(null, rule.getCategory().getId(), CATEGORYID_KEY);
      categoryName = getDisplayString(null, null, CATEGORYNAME_KEY);
      certified = rule.isCertified();
      version = getDisplayString(null, rule.getVersion(), VERSION_KEY);
      expression = getDisplayString(null, rule.getExpression(), EXPRESSION_KEY);
      description = getDisplayString(null, rule.getDescription(), DESCRIPTION_KEY);
      advice = getDisplayString(null, rule.getAdvice(), ADVICE_KEY);
      command = getDisplayString(null, rule.getCommand(), COMMAND_KEY);
      info = getDisplayString(null, rule.getInfo(), INFO_KEY);
      // The rule's default frequency is split into hours and minutes, and each part is padded
      // separately for its own field.
      final Interval defaultFrequency = new Interval(rule.getDefaultFrequency());
      defaultFrequencyHours = getDisplayString(null, Interval.padZero(defaultFrequency.getHours()),
          DEFAULTFREQUENCYHOURS_KEY);
      defaultFrequencyMinutes = getDisplayString(null, Interval.padZero(defaultFrequency.getMinutes()),
          DEFAULTFREQUENCYMINUTES_KEY);

      // Thresholds are matched by level name. Only info, warning and critical are kept and other
      // levels are ignored. A repeated level keeps its last value, and a level the rule lacks
      // leaves its field unset.
      final Threshold[] thresholds = rule.getThresholdsList();
      for (final Threshold threshold : thresholds) {
        final String levelName = threshold.getAlarmLevel().getLevelName();
        if (levelName.equals("info")) {
          infoThreshold = getDisplayString(null, threshold.getValue(), INFOTHRESHOLD_KEY);
        } else if (levelName.equals("warning")) {
          warningThreshold = getDisplayString(null, threshold.getValue(), WARNINGTHRESHOLD_KEY);
        } else if (levelName.equals("critical")) {
          criticalThreshold = getDisplayString(null, threshold.getValue(), CRITICALTHRESHOLD_KEY);
        }
      }

      // When getActionUserInput returns a list for this key, it replaces the rows entirely and the
      // rule's collects are never read.
      final List<CollectInfo> collectInfoListOverride = (LinkedList<CollectInfo>) getActionUserInput(COLLECTINFO_KEY);
      if (collectInfoListOverride != null) {
        collectInfoList = collectInfoListOverride;
      } else {
        final Collect[] collects = rule.getCollectList();
        for (final Collect collect : collects) {
          final String variableName = collect.getVariableName();
          final int itemId = collect.getItem().getItemId();
          final String instance = collect.getInstance();
          collectInfoList.add(new CollectInfo(variableName, itemId, instance));
        }
        // A rule with no collects still gets one blank row (empty name, item -1, empty instance),
        // so the list is never empty on this path.
        if (collectInfoList.size() == 0) {
          collectInfoList.add(new CollectInfo("", -1, ""));
        }
      }
    } catch (final Exception e) {
      setException(e);
      return ERROR;
    }
    return SUCCESS;
  }

  /**
   * Loads the same way as edit, with three differences: the name gets " - copy" appended
   * ("Backups" becomes "Backups - copy"), the version starts again at "1.0", and certified keeps
   * its initial false.
   */
  public String copy() {
    getSourceActionUrl();
    try {
      sourceAction = "copy";
      final Monitor rule = getApplicationService().findMonitorByUuid(ruleUuid);

      name = getDisplayString(null, rule.getName() + " - copy", NAME_KEY);
      categoryId = (Integer) getDisplayValue(null, rule.getCategory().getId(), CATEGORYID_KEY);
      categoryName = getDisplayString(null, null, CATEGORYNAME_KEY);
      version = getDisplayString(null, "1.0", VERSION_KEY);
      expression = getDisplayString(null, rule.getExpression(), EXPRESSION_KEY);
      description = getDisplayString(null, rule.getDescription(), DESCRIPTION_KEY);
      advice = getDisplayString(null, rule.getAdvice(), ADVICE_KEY);
      command = getDisplayString(null, rule.getCommand(), COMMAND_KEY);
      info = getDisplayString(null, rule.getInfo(), INFO_KEY);

      final Interval defaultFrequency = new Interval(rule.getDefaultFrequency());
      defaultFrequencyHours = getDisplayString(null, Interval.padZero(defaultFrequency.getHours()),
          DEFAULTFREQUENCYHOURS_KEY);
      defaultFrequencyMinutes = getDisplayString(null, Interval.padZero(defaultFrequency.getMinutes()),
          DEFAULTFREQUENCYMINUTES_KEY);

      final Threshold[] thresholds = rule.getThresholdsList();
      for (final Threshold threshold : thresholds) {
        final String levelName = threshold.getAlarmLevel().getLevelName();
        if (levelName.equals("info")) {
          infoThreshold = getDisplayString(null, threshold.getValue(), INFOTHRESHOLD_KEY);
        } else if (levelName.equals("warning")) {
          warningThreshold = getDisplayString(null, threshold.getValue(), WARNINGTHRESHOLD_KEY);
        } else if (levelName.equals("critical")) {
          criticalThreshold = getDisplayString(null, threshold.getValue(), CRITICALTHRESHOLD_KEY);
        }
      }

      final List<CollectInfo> collectInfoListOverride = (LinkedList<CollectInfo>) getActionUserInput(COLLECTINFO_KEY);
      if (collectInfoListOverride != null) {
        collectInfoList = collectInfoListOverride;
      } else {
        final Collect[] collects = rule.getCollectList();
        for (final Collect collect : collects) {
          final String variableName = collect.getVariableName();
          final int itemId = collect.getItem().getItemId();
          final String instance = collect.getInstance();
          collectInfoList.add(new CollectInfo(variableName, itemId, instance));
        }
        if (collectInfoList.size() == 0) {
          collectInfoList.add(new CollectInfo("", -1, ""));
        }
      }
    } catch (final Exception e) {
      setException(e);
      return ERROR;
    }
    return SUCCESS;
  }

  /**
   * Passes null as the value for every field, so each one comes only from its key, then starts
   * with one blank collect row. If categoryId stays null, getCategoryId reports -1.
   */
  public String create() {
    try {
      sourceAction = "create";
      name = getDisplayString(null, null, NAME_KEY);
      categoryId = (Integer) getDisplayValue(null, null, CATEGORYID_KEY);
      categoryName = getDisplayString(null, null, CATEGORYNAME_KEY);
      version = getDisplayString(null, null, VERSION_KEY);
      expression = getDisplayString(null, null, EXPRESSION_KEY);
      description = getDisplayString(null, null, DESCRIPTION_KEY);
      advice = getDisplayString(null, null, ADVICE_KEY);
      command = getDisplayString(null, null, COMMAND_KEY);
      info = getDisplayString(null, null, INFO_KEY);
      defaultFrequencyHours = getDisplayString(null, null, DEFAULTFREQUENCYHOURS_KEY);
      defaultFrequencyMinutes = getDisplayString(null, null, DEFAULTFREQUENCYMINUTES_KEY);
      infoThreshold = getDisplayString(null, null, INFOTHRESHOLD_KEY);
      warningThreshold = getDisplayString(null, null, WARNINGTHRESHOLD_KEY);
      criticalThreshold = getDisplayString(null, null, CRITICALTHRESHOLD_KEY);
      collectInfoList.add(new CollectInfo("", -1, ""));
    } catch (final Exception e) {
      setException(e);
      return ERROR;
    }
    return SUCCESS;
  }

  /**
   * One collect row binds a variable name to an item id and an instance; itemId -1 marks a blank
   * row with no item chosen.
   */
  public static class CollectInfo {
    public String variableName;
    public int itemId;
    public String instance;

    public CollectInfo() {
    }

    public CollectInfo(final String variableName, final int itemId, final String instance) {
      this.variableName = variableName;
      this.itemId = itemId;
      this.instance = instance;
    }
  }
}
