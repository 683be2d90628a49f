<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Current schedule</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Current schedule on <s:property value="serverContext"/></h1>
<p><a href="${pageContext.request.contextPath}/ManageRules.action">Advisors</a> |
   <a href="${pageContext.request.contextPath}/AddToSchedule.action">Schedule rules</a></p>
<%-- The buttons post the chosen schedules to JSON actions (the "action:" button names choose the
     action): their answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<form action="${pageContext.request.contextPath}/EditSchedule!batch.action" method="post">
<s:iterator value="categories">
<h2><s:property value="category.name"/></h2>
<table>
  <tr><th></th><th>Rule</th><th>Server</th><th>Frequency</th><th>Enabled</th></tr>
  <s:iterator value="rules">
  <s:iterator value="schedules">
  <tr>
    <td><input type="checkbox" name="scheduleIds" value="<s:property value="id"/>"/></td>
    <td><a href="${pageContext.request.contextPath}/ScheduleInfo.action?scheduleId=<s:property value="id"/>"><s:property value="monitor.name"/></a></td>
    <td><s:property value="server.serverName"/></td>
    <td><s:property value="frequency.toDisplayString()"/></td>
    <td><s:if test="enabled">yes</s:if><s:else>no</s:else></td>
  </tr>
  </s:iterator>
  </s:iterator>
</table>
</s:iterator>
  <p>Frequency: <select name="hours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> hours
     <select name="minutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> minutes
     <input type="checkbox" name="useDefaultFrequency" value="true"/> use the rule's default frequency</p>
  <p>Notify: <select name="notifyTargets" multiple="multiple"><s:iterator value="notificationOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>
     <input type="checkbox" name="snmpEnabled" value="true"/> send SNMP traps</p>
  <p><input type="submit" value="Change"/>
     <input type="submit" name="action:DeleteSchedule" value="Delete"/>
     <input type="checkbox" name="enable" value="true"/> enabled <input type="submit" name="action:ToggleEnabled!batch" value="Set"/></p>
</form>
</body>
</html>
