/*
 * Builds a JSON description, under the key "rule", of one rule found by ruleUuid. Description,
 * advice, command and info each pass through HtmlWikiFilter and fall back to the noneSpecified
 * text when the filtered result is null, blank or "N/A". The default frequency is given both as a
 * string without seconds and as padded hours and minutes. Thresholds are keyed by alarm level
 * name, and every name in THRESHOLD_LIST that the rule lacks gets the noThreshold text. Failures
 * go to setException and to a JSON error.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Interval;

import org.json.JSONObject;

public class RuleInfo extends BaseJSONAction {
  private static final long serialVersionUID = 1L;

  private String ruleUuid;

  public void setRuleUuid(final String ruleUuid) {
    this.ruleUuid = ruleUuid;
  }

  @Override
  public String execute() {
    try {
      final Monitor rule = getApplicationService().findMonitorByUuid(ruleUuid);
      final JSONObject ruleObject = new JSONObject();
      jsonContainer.put("rule", ruleObject);
      ruleObject.put("expression", rule.getExpression());
      ruleObject.put("name", rule.getName());
      ruleObject.put("version", rule.getVersion());
      ruleObject.put("certified", rule.isCertified());
      ruleObject.put("categoryName", rule.getCategory().getName());

      // The check runs on the filtered output, not the raw field, and compares trimmed text; " N/A
      // " therefore trims to N/A and is replaced by the noneSpecified text.
      final String description = new HtmlWikiFilter(getApplicationService()).filter(rule.getDescription());
      if ((description == null) || description.trim().equals("") || description.trim().equals("N/A")) {
        ruleObject.put("description", getTxt("generic.text.noneSpecified"));
      } else {
        ruleObject.put("description", description.trim());
      }

      final String advice = new HtmlWikiFilter(getApplicationService()).filter(rule.getAdvice());
      if ((advice == null) || advice.trim().equals("") || advice.trim().equals("N/A")) {
        ruleObject.put("advice", getTxt("generic.text.noneSpecified"));
      } else {
        ruleObject.put("advice", advice.trim());
      }

      final String command = new HtmlWikiFilter(getApplicationService()).filter(rule.getCommand());
      if ((command == null) || command.trim().equals("") || command.trim().equals("N/A")) {
        ruleObject.put("command", getTxt("generic.text.noneSpecified"));
      } else {
        ruleObject.put("command", command.trim());
      }

      final String info = new HtmlWikiFilter(getApplicationService()).filter(rule.getInfo());
      if ((info == null) || info.trim().equals("") || info.trim().equals("N/A")) {
        ruleObject.put("info", getTxt("generic.text.noneSpecified"));
      } else {
        ruleObject.put("info", info.trim());
      }

      // For a frequency of 01:30:00, stripSeconds gives 01:30, and the nested object below gets
      // minutes 30, as RuleInfoTest checks.
      ruleObject.put("defaultFrequencyString", Interval.stripSeconds(rule.getDefaultFrequency()));
      final JSONObject defaultFrequencyObject = new JSONObject();
      ruleObject.put("defaultFrequency", defaultFrequencyObject);
      final Interval defaultFrequency = new Interval(rule.getDefaultFrequency());
      defaultFrequencyObject.put("hours", Interval.padZero(defaultFrequency.getHours()));
      defaultFrequencyObject.put("minutes", Interval.padZero(defaultFrequency.getMinutes()));

      final JSONObject thresholdsObject = new JSONObject();
      ruleObject.put("thresholds", thresholdsObject);
      // JSONObject.put overwrites, so a level that appears twice keeps its last value.
      for (final Threshold threshold : rule.getThresholdsList()) {
        thresholdsObject.put(threshold.getAlarmLevel().getLevelName(), threshold.getValue());
      }
      // Runs after the rule's own thresholds, so it only fills missing levels and never overwrites
      // a real value.
      for (final String threshold : THRESHOLD_LIST) {
        if (!thresholdsObject.has(threshold)) {
          thresholdsObject.put(threshold, getTxt("rule.text.noThreshold"));
        }
      }
    } catch (final Exception e) {
      setException(e);
      addJsonError(e);
    }
    return getResult();
  }
}
