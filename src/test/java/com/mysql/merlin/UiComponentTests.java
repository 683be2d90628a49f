/*
 * Collects the UI test classes into one JUnit 3 suite named UI Actions test cases: suite() adds a
 * suite for each class in the classes array, in array order. The commented groups in the array
 * (general actions, settings.global, settings.logs, graph, advisors) only order the listing; the
 * suite itself is flat, holding one child suite per class with no grouping level. A UI test class
 * is run by this suite only if it appears in the array, and one listed twice would run twice.
 */
package com.mysql.merlin;

import com.mysql.merlin.ui.actions.AboutTest;
import com.mysql.merlin.ui.actions.AcknowledgeExpiredNoticeTest;
import com.mysql.merlin.ui.actions.AcknowledgeTrialExpireWarningTest;
import com.mysql.merlin.ui.actions.AuthTest;
import com.mysql.merlin.ui.actions.AuthenticationInterceptorTest;
import com.mysql.merlin.ui.actions.BaseActionTest;
import com.mysql.merlin.ui.actions.BaseJSONActionTest;
import com.mysql.merlin.ui.actions.DoAuthTest;
import com.mysql.merlin.ui.actions.DoSetupTest;
import com.mysql.merlin.ui.actions.HeaderInterceptorTest;
import com.mysql.merlin.ui.actions.HelpTest;
import com.mysql.merlin.ui.actions.JsonLoginTest;
import com.mysql.merlin.ui.actions.LogoutTest;
import com.mysql.merlin.ui.actions.NotFoundTest;
import com.mysql.merlin.ui.actions.ResponseHeaderFilterTest;
import com.mysql.merlin.ui.actions.SelectServersTest;
import com.mysql.merlin.ui.actions.SetupTest;
import com.mysql.merlin.ui.actions.monitor.GraphTest;
import com.mysql.merlin.ui.actions.monitor.advisors.AddToScheduleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.CheckForUpdatesTest;
import com.mysql.merlin.ui.actions.monitor.advisors.CreateCategoryTest;
import com.mysql.merlin.ui.actions.monitor.advisors.CurrentScheduleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DeleteCategoryInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DeleteCategoryTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DeleteRuleInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DeleteRuleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DeleteScheduleInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DeleteScheduleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DoScheduleInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.DoScheduleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.EditScheduleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.EditSchedulesInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.EnableDisableScheduleInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.ManageRuleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.ManageRulesTest;
import com.mysql.merlin.ui.actions.monitor.advisors.RenameCategoryInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.RenameCategoryTest;
import com.mysql.merlin.ui.actions.monitor.advisors.RuleInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.SaveRuleTest;
import com.mysql.merlin.ui.actions.monitor.advisors.ScheduleInfoTest;
import com.mysql.merlin.ui.actions.monitor.advisors.ToggleEnabledTest;
import com.mysql.merlin.ui.actions.monitor.advisors.UpdateBundleTest;
import com.mysql.merlin.ui.actions.settings.global.GlobalSettingsTest;
import com.mysql.merlin.ui.actions.settings.global.SaveEmailSettingsTest;
import com.mysql.merlin.ui.actions.settings.global.SaveMySQLNetworkCredentialsTest;
import com.mysql.merlin.ui.actions.settings.global.SavePurgeSettingsTest;
import com.mysql.merlin.ui.actions.settings.global.SaveReinventorySettingsTest;
import com.mysql.merlin.ui.actions.settings.global.SaveSnmpSettingsTest;
import com.mysql.merlin.ui.actions.settings.global.UploadProductKeyTest;
import com.mysql.merlin.ui.actions.settings.logs.ClearLogsTest;
import com.mysql.merlin.ui.actions.settings.logs.FilterLogTest;
import com.mysql.merlin.ui.actions.settings.logs.GetThresholdInfoTest;
import com.mysql.merlin.ui.actions.settings.logs.LogsTest;
import com.mysql.merlin.ui.actions.settings.logs.PageLogTest;
import com.mysql.merlin.ui.actions.settings.logs.ShowLogTest;
import com.mysql.merlin.ui.actions.settings.logs.SortLogTest;
import com.mysql.merlin.ui.actions.settings.logs.UpdateThresholdTest;
import com.mysql.merlin.ui.helper.DateTagAdaptorTest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test cases for UI components.
 * 
 */
public class UiComponentTests {

	/** Test classes. */
	public static final Class<?>[] classes = {
		AboutTest.class,
		AcknowledgeExpiredNoticeTest.class,
		AcknowledgeTrialExpireWarningTest.class,
		AuthenticationInterceptorTest.class,
		AuthTest.class,
		BaseActionTest.class,
		BaseJSONActionTest.class,
		DoAuthTest.class,
		DoSetupTest.class,
		HeaderInterceptorTest.class,
		HelpTest.class,
		JsonLoginTest.class,
		LogoutTest.class,
		NotFoundTest.class,
		ResponseHeaderFilterTest.class,
		SelectServersTest.class,
		SetupTest.class,
		DateTagAdaptorTest.class,

		//settings.global
		GlobalSettingsTest.class,
		SaveEmailSettingsTest.class,
		SaveMySQLNetworkCredentialsTest.class,
		SavePurgeSettingsTest.class,
		SaveReinventorySettingsTest.class,
		SaveSnmpSettingsTest.class,
		UploadProductKeyTest.class,

		//settings.logs
		ClearLogsTest.class,
		FilterLogTest.class,
		GetThresholdInfoTest.class,
		LogsTest.class,
		PageLogTest.class,
		ShowLogTest.class,
		SortLogTest.class,
		UpdateThresholdTest.class,

		//graph
		GraphTest.class,

		//advisors
		AddToScheduleTest.class,
		CheckForUpdatesTest.class,
		CreateCategoryTest.class,
		CurrentScheduleTest.class,
		DeleteCategoryTest.class,
		DeleteCategoryInfoTest.class,
		DeleteRuleTest.class,
		DeleteRuleInfoTest.class,
		DeleteScheduleTest.class,
		DeleteScheduleInfoTest.class,
		DoScheduleTest.class,
		DoScheduleInfoTest.class,
		EditScheduleTest.class,
		EditSchedulesInfoTest.class,
		EnableDisableScheduleInfoTest.class,
		ManageRuleTest.class,
		ManageRulesTest.class,
		RenameCategoryTest.class,
		RenameCategoryInfoTest.class,
		RuleInfoTest.class,
		SaveRuleTest.class,
		ScheduleInfoTest.class,
		ToggleEnabledTest.class,
		UpdateBundleTest.class
    };

	/** Construct the test suite. */
	public static Test suite() {
		// The name is what JUnit runners show for this suite; it does not affect which tests run.
		TestSuite suite = new TestSuite("UI Actions test cases");
		// The loop walks the array from first to last, so the listing order is the run order; an
		// empty array would give a suite that runs no tests.
		for (Class<?> element : classes) {
			// addTestSuite builds a child suite from each class's test methods by reflection;
			// JUnit 3 turns a class it cannot build into a failing warning test rather than
			// throwing here.
			suite.addTestSuite(element);
		}
		// A new suite is built on each call, and other suites can nest it through addTest.
		return suite;
	}
}
