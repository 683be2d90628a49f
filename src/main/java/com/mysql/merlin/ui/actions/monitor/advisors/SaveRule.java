/*
 * Handles the submit of a rule edit or create form. The setters store the trimmed request fields.
 * execute() checks them and, if a check fails, adds each error, echoes the input back and returns
 * "input". When the checks pass, a "edit" sourceAction updates the monitor found by ruleUuid; any
 * other value creates a new monitor under a fresh UUID. getCategory, getCollects and getThresholds
 * build the category, collect rows and thresholds from the form, falling back to the edited rule's
 * stored values when the form left them out, or to null when creating.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.monitors.dao.AlarmLevel;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.ui.actions.BaseAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SaveRule extends BaseAction {
	private static final long serialVersionUID = 1L;
	private String ruleUuid;
	private String sourceAction;
	private String sourceActionUrl;
	private String name;
	private Integer categoryId;
	private String categoryName;
	private String version;
	private String expression;
	private String description;
	private String advice;
	private String command;
	private String info;
	private String defaultFrequencyHours;
	private String defaultFrequencyMinutes;

	/**
	 * Parallel row lists: row i is variableName.get(i), instance.get(i) and itemId.get(i). Every
	 * loop runs to variableName.size(), so instance and itemId must be at least as long, or the
	 * index lookup throws and execute() ends in "error".
	 */
	public List<String> variableName = new LinkedList<String>();
	public List<String> instance = new LinkedList<String>();
	public List<Integer> itemId = new LinkedList<Integer>();
	private String infoThreshold;
	private String warningThreshold;
	private String criticalThreshold;

	/**
	 * Every String setter except setSourceActionUrl trims its argument, so a null argument throws
	 * NullPointerException here, and whitespace-only input arrives as "".
	 */
	public void setRuleUuid(String ruleUuid) {
		this.ruleUuid = ruleUuid.trim();
	}

	public void setSourceAction(String sourceAction) {
		this.sourceAction = sourceAction.trim();
	}

	public void setAdvice(String advice) {
		this.advice = advice.trim();
	}

	/**
	 * Stored boxed, so the field stays null until this is called; getCategory also treats -1 as no
	 * category chosen.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName.trim();
	}

	public void setCommand(String command) {
		this.command = command.trim();
	}

	public void setCriticalThreshold(String criticalThreshold) {
		this.criticalThreshold = criticalThreshold.trim();
	}

	public void setDefaultFrequencyHours(String defaultFrequencyHours) {
		this.defaultFrequencyHours = defaultFrequencyHours.trim();
	}

	public void setDefaultFrequencyMinutes(String defaultFrequencyMinutes) {
		this.defaultFrequencyMinutes = defaultFrequencyMinutes.trim();
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public void setExpression(String expression) {
		this.expression = expression.trim();
	}

	public void setInfo(String info) {
		this.info = info.trim();
	}

	public void setInfoThreshold(String infoThreshold) {
		this.infoThreshold = infoThreshold.trim();
	}

	public void setName(String name) {
		this.name = name.trim();
	}

	public void setVersion(String version) {
		this.version = version.trim();
	}

	public void setWarningThreshold(String warningThreshold) {
		this.warningThreshold = warningThreshold.trim();
	}

	/**
	 * Draws a random UUID and looks it up; if a monitor already has it, recurses for a new draw.
	 * If the lookup throws, the current UUID is returned unchecked.
	 */
	public UUID getSafeUuid() {
		UUID uuid = UUID.randomUUID();

		try {
			Monitor rule = getApplicationService().findMonitorByUuid(uuid);
			if (rule == null)
				return uuid;

			else
				return getSafeUuid();
		} catch (Exception e) {
			return uuid;
		}
	}

	public void setSourceActionUrl(String sourceActionUrl) {
		this.sourceActionUrl = sourceActionUrl;
	}

	public String getSourceActionUrl() {
		return sourceActionUrl;
	}

	/**
	 * Precedence: a categoryId other than null or -1 loads that existing category; otherwise a
	 * non-null categoryName creates a category; otherwise the edited rule's category, or null.
	 * Example: categoryId -1 with categoryName "Perf" calls createCategory("Perf").
	 */
	public Category getCategory(Monitor rule) {
		if ((this.categoryId != null) && (!this.categoryId.equals(Integer.valueOf(-1))))
			return getApplicationService().findCategory(this.categoryId.intValue());

		if (this.categoryName != null)
			return getApplicationService().createCategory(this.categoryName);

		return rule == null ? null : rule.getCategory();
	}

	/**
	 * Only an empty variableName list falls back to the rule's collects. If rows were sent but
	 * every name is "", an empty array is returned instead.
	 */
	public Collect[] getCollects(Monitor rule) {
		if (variableName.size() > 0) {
			List<Collect> collectList = new LinkedList<Collect>();
			for (int i = 0; i < variableName.size(); i++) {
				// The item is fetched before the empty-name test, so skipped rows still cost a
				// getItem call.
				Item item = getApplicationService().getItem(itemId.get(i));
				String tempVariableName = variableName.get(i);
				String tempInstance = instance.get(i);
				if (!tempVariableName.equals("")) {
					// New collects carry id -1; the same -1 is used for the new AlarmLevel and
					// Threshold objects below.
					collectList.add(new Collect(-1, item, tempVariableName, tempInstance));
				}
			}
			return collectList.toArray(new Collect[collectList.size()]);
		} else
			return rule == null ? null : rule.getCollectList();
	}

	public Threshold[] getThresholds(Monitor rule) {
		// All three levels must be present; if any one is null the whole set comes from the rule,
		// so no partial mix of form and stored thresholds is built.
		if ((infoThreshold != null) && (warningThreshold != null) && (criticalThreshold != null)) {
			List<Threshold> thresholdList = new ArrayList<Threshold>();
			AlarmLevel infoAlarmLevel = new AlarmLevel(-1, "info");
			AlarmLevel warningAlarmLevel = new AlarmLevel(-1, "warning");
			AlarmLevel crticalAlarmLevel = new AlarmLevel(-1, "critical");
			thresholdList.add(new Threshold(-1, infoAlarmLevel, "THRESHOLD", infoThreshold));
			thresholdList.add(new Threshold(-1, warningAlarmLevel, "THRESHOLD", warningThreshold));
			thresholdList.add(new Threshold(-1, crticalAlarmLevel, "THRESHOLD", criticalThreshold));
			return thresholdList.toArray(new Threshold[thresholdList.size()]);
		} else {
			return rule == null ? null : rule.getThresholdsList();
		}
	}

	/**
	 * Validates the submitted rule and creates or updates it
	 * 
	 */
	public String execute() {
		try {

			// Returns before any validation, so nothing is checked or saved on cancel.
			if (action.equals("cancel")) {
				return "cancel";
			}

			/**
			 * ensure that every row with a variable name also has an
			 * instance
			 * */
			if (variableName.size() > 0) {
				// A row counts when it has both a variable name and an instance. Each named row
				// without an instance adds one error. Example: rows ("a","") and ("","") give one
				// noInstance error and numCollects 0.
				int numCollects = 0;
				for (int i = 0; i < variableName.size(); i++) {
					String tempVariableName = variableName.get(i);
					String tempInstance = instance.get(i);
					if (!tempVariableName.equals("") && !tempInstance.equals(""))
						numCollects++;
					else if (!tempVariableName.equals(""))
						addActionError(getTxt("advisors.manageRule.error.noInstance"));
				}
				if (numCollects == 0)
					addActionError(getTxt("advisors.manageRule.error.tooFewRows"));
			}

			// A null categoryName means the field was not sent and passes; only a sent but empty
			// name is an error.
			if ((categoryName != null) && (categoryName.equals("")))
				addActionError(getTxt("advisors.manageRule.error.categoryRequired"));

			// Compares the trimmed text with the literal "00", so only the exact pair "00"/"00" is
			// rejected. A null hours field throws here and ends in "error".
			if (defaultFrequencyHours.equals("00") && defaultFrequencyMinutes.equals("00"))
				addActionError(getTxt("advisors.manageRule.error.nonZeroFrequency"));

			if ((name != null) && (name.trim().equals(""))) {
				addActionError(getTxt("advisors.manageRule.error.nameRequired"));
			}

			// The form needs every field back to re-render, so errors echo all inputs. The
			// threshold keys are lower case, unlike the field names.
			if (hasActionErrors()) {
				addActionUserInput("advice", advice);
				addActionUserInput("categoryId", categoryId);
				addActionUserInput("categoryName", categoryName);
				addActionUserInput("command", command);
				addActionUserInput("defaultFrequencyHours", defaultFrequencyHours);
				addActionUserInput("defaultFrequencyMinutes", defaultFrequencyMinutes);
				addActionUserInput("description", description);
				addActionUserInput("expression", expression);
				addActionUserInput("info", info);
				addActionUserInput("name", name);
				addActionUserInput("version", version);

				addActionUserInput("infothreshold", infoThreshold);
				addActionUserInput("warningthreshold", warningThreshold);
				addActionUserInput("criticalthreshold", criticalThreshold);

				// Rebuilds every submitted row, blank ones included, so the form shows the same
				// rows the user sent.
				List<ManageRule.CollectInfo> collectInfoList = new LinkedList<ManageRule.CollectInfo>();
				for (int i = 0; i < variableName.size(); i++) {
					int tempItemId = itemId.get(i).intValue();
					String tempVariableName = variableName.get(i);
					String tempInstance = instance.get(i);
					collectInfoList.add(new ManageRule.CollectInfo(tempVariableName, tempItemId,
							tempInstance));
				}
				addActionUserInput("collectInfo", collectInfoList);
				return "input";
			}

			// Example: hours "02" and minutes "30" give "02:30:00".
			String defaultFrequency = defaultFrequencyHours + ":" + defaultFrequencyMinutes + ":00";
			if (sourceAction.equals("edit")) {
				// A malformed ruleUuid makes UUID.fromString throw IllegalArgumentException, which
				// the outer catch turns into "error".
				Monitor rule = getApplicationService().findMonitorByUuid(UUID.fromString(ruleUuid));

				// A null field means the form did not send it, so the stored value is kept. A sent
				// but blank field was trimmed to "" and replaces the stored value.
				String uAdvice = this.advice != null ? this.advice : rule.getAdvice();
				String uCommand = this.command != null ? this.command : rule.getCommand();
				String uDesciption = this.description != null ? this.description : rule.getDescription();
				String uExpression = this.expression != null ? this.expression : rule.getExpression();
				String uInfo = this.info != null ? this.info : rule.getInfo();
				String uName = this.name != null ? this.name : rule.getName();
				String uVersion = this.version != null ? this.version : rule.getVersion();
				// May create a category when categoryName was sent, so this call writes even
				// before updateMonitor runs.
				String uCategoryName = getCategory(rule).getName();

				// set collects
				Collect[] collects = getCollects(rule);
				// Set threshold
				Threshold[] thresholds = getThresholds(rule);

				// The certified flag, delta interval and data-collection frequency always come
				// from the stored rule; the form cannot change them.
				getApplicationService().updateMonitor(rule, uCategoryName, rule.isCertified(), uVersion, uName,
						uDesciption, uExpression, defaultFrequency, rule.getDefaultDeltaInterval(),
						rule.getDefaultDcFrequency(), uAdvice, uCommand, uInfo, collects, thresholds);
			} else {
				// get new UUID
				UUID uuid = getSafeUuid();
				// get category
				String uCategoryName = getCategory(null).getName();
				// set collects
				Collect[] collects = getCollects(null);
				// Set threshold
				Threshold[] thresholds = getThresholds(null);
				// Uses the raw fields, so any field the form did not send is passed as null.
				// Certified is always false for a rule created here.
				getApplicationService().createMonitor(uCategoryName, false, version, name, description, expression,
						defaultFrequency, advice, command, info, null, null, uuid, collects, thresholds);

			}

			return "success";
		} catch (Exception e) // default error handling, add exception to request
								// and go to error page
		{
			// Every exception from the steps above lands here, including lookup and parsing
			// failures, and leads to the "error" result.
			setException(e);
			return "error";
		}
	}
}
