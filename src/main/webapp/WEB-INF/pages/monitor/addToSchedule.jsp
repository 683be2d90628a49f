<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Schedule rules</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Schedule rules on <s:property value="serverContext"/></h1>
<p><a href="${pageContext.request.contextPath}/ManageRules.action">Advisors</a> |
   <a href="${pageContext.request.contextPath}/CurrentSchedule.action">Current schedule</a></p>
<%-- Posts to a JSON action: its answer is {"ret":true,"numServers":...,"batchErrors":[...]} or
     {"ret":false,"msg":...}. --%>
<form action="${pageContext.request.contextPath}/DoSchedule.action" method="post">
<s:iterator value="categories">
<h2><s:property value="category.name"/><s:if test="!hasUnscheduled"> (all scheduled)</s:if></h2>
<table>
  <s:iterator value="rules">
  <tr>
    <td><input type="checkbox" name="ruleUuids" value="<s:property value="rule.uuid"/>"/></td>
    <td><s:property value="rule.name"/></td>
    <td><s:if test="isScheduled">scheduled</s:if></td>
  </tr>
  </s:iterator>
</table>
</s:iterator>
  <p>Frequency: <select name="hours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> hours
     <select name="minutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> minutes
     <input type="checkbox" name="useDefaultFrequency" value="true" checked="checked"/> use the rule's default frequency</p>
  <p>Notify: <select name="notifyTargets" multiple="multiple"><s:iterator value="notificationOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>
     <input type="checkbox" name="snmpEnabled" value="true"/> send SNMP traps</p>
  <p><input type="submit" value="Schedule"/></p>
</form>
</body>
</html>
