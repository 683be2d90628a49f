<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="m" uri="/WEB-INF/merlin.tld" %>
<html>
<head><title>Log entries</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Log entries <s:property value="logName"/></h1>
<p><a href="${pageContext.request.contextPath}/Logs.action">All logs</a></p>
<form action="${pageContext.request.contextPath}/FilterLog.action" method="post">
  <input type="hidden" name="logName" value="<s:property value="logName"/>"/>
  <s:if test="showAllLogs">
  Log: <select name="filterName"><s:iterator value="filterNameOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  </s:if>
  Level: <select name="logLevel"><s:iterator value="logLevelOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  From (yyyy-mm-dd): <input type="text" name="fromDate" size="10" value="<s:property value="fromDate"/>"/>
  To: <input type="text" name="toDate" size="10" value="<s:property value="toDate"/>"/>
  Per page: <select name="limit"><s:iterator value="limitOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  <input type="submit" name="update" value="Filter"/>
  <input type="submit" name="reset" value="Reset"/>
</form>
<m:paging numRecords="totalCount" currentPage="currentPage" limit="limit" action="PageLog"/>
<table>
  <tr>
    <th><m:sortColumn action="SortLog" column="time" primarySort="primarySortColumn" primarySortDesc="primarySortDescending">Time</m:sortColumn></th>
    <th><m:sortColumn action="SortLog" column="name" primarySort="primarySortColumn" primarySortDesc="primarySortDescending">Log</m:sortColumn></th>
    <th><m:sortColumn action="SortLog" column="level" primarySort="primarySortColumn" primarySortDesc="primarySortDescending">Level</m:sortColumn></th>
    <th><m:sortColumn action="SortLog" column="message" primarySort="primarySortColumn" primarySortDesc="primarySortDescending">Message</m:sortColumn></th>
  </tr>
  <s:iterator value="logEntries">
  <tr>
    <td><s:date name="convertUtc(utc)" format="yyyy-MM-dd HH:mm:ss"/></td>
    <td><s:property value="name"/></td>
    <td><s:property value="getNiceLogLevel(level)"/></td>
    <td><s:property value="msg"/></td>
  </tr>
  </s:iterator>
</table>
</body>
</html>
