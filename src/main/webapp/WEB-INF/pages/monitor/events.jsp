<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="m" uri="/WEB-INF/merlin.tld" %>
<html>
<head><title>Events</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Events <s:property value="serverContext"/></h1>
<form action="${pageContext.request.contextPath}/FilterEvents.action" method="post">
  Severity: <select name="severity"><s:iterator value="severityOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  Status: <select name="status"><s:iterator value="statusOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  From (yyyy-mm-dd): <input type="text" name="fromDate" size="10" value="<s:property value="fromDate"/>"/>
  To: <input type="text" name="toDate" size="10" value="<s:property value="toDate"/>"/>
  <select name="categoryId"><s:iterator value="categoryOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  Rule: <select name="ruleId"><option value="-1"><s:property value="getTxt('events.option.rules.all')"/></option>
    <s:iterator value="ruleOptionsFull"><optgroup label="<s:property value="label"/>"><s:iterator value="options"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></optgroup></s:iterator>
  </select>
  Per page: <select name="limit"><s:iterator value="limitOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  <input type="submit" name="update" value="Filter"/>
  <input type="submit" name="reset" value="Reset"/>
</form>
<m:paging numRecords="numRecords" currentPage="page" limit="limit" action="PageEvents"/>
<%-- Closing posts to a JSON action: its answer is {"ret":true,"eventIds":[...]} or {"ret":false,"msg":...}. --%>
<form action="${pageContext.request.contextPath}/CloseEvents!batch.action" method="post">
<table>
  <tr>
    <th></th>
    <th><m:sortColumn action="SortEvents" column="severity" primarySort="primarySort" primarySortDesc="primarySortDesc">Severity</m:sortColumn></th>
    <th><m:sortColumn action="SortEvents" column="server" primarySort="primarySort" primarySortDesc="primarySortDesc">Server</m:sortColumn></th>
    <th><m:sortColumn action="SortEvents" column="category" primarySort="primarySort" primarySortDesc="primarySortDesc">Category</m:sortColumn></th>
    <th><m:sortColumn action="SortEvents" column="rule" primarySort="primarySort" primarySortDesc="primarySortDesc">Rule</m:sortColumn></th>
    <th><m:sortColumn action="SortEvents" column="time" primarySort="primarySort" primarySortDesc="primarySortDesc">Time</m:sortColumn></th>
    <th><m:sortColumn action="SortEvents" column="status" primarySort="primarySort" primarySortDesc="primarySortDesc">Status</m:sortColumn></th>
  </tr>
  <s:iterator value="history">
  <tr>
    <td><s:if test="fixedTime == null"><input type="checkbox" name="historyIds" value="<s:property value="historyId"/>"/></s:if></td>
    <td><s:property value="severeAlarmLevel.levelName"/> (now <s:property value="currentAlarmLevel.levelName"/>)</td>
    <td><s:property value="serverObj.serverName"/></td>
    <td><s:property value="monitorObj.category.name"/></td>
    <td><a href="${pageContext.request.contextPath}/EventsInfo.action?historyId=<s:property value="historyId"/>"><s:property value="monitor"/></a></td>
    <td><s:date name="getOffsetDate(severeAlarmTimestamp)" format="yyyy-MM-dd HH:mm:ss"/></td>
    <td><s:property value="status"/></td>
  </tr>
  </s:iterator>
</table>
<p>Notes: <input type="text" name="notes" size="40"/> <input type="submit" value="Close the chosen events"/></p>
</form>
</body>
</html>
