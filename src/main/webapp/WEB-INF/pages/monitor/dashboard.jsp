<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="m" uri="/WEB-INF/merlin.tld" %>
<html>
<head><title>Dashboard</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Dashboard <s:property value="serverContext"/></h1>
<%-- The forms post to JSON actions: their answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<s:if test="firstRun">
<form action="${pageContext.request.contextPath}/FirstRunSave.action" method="post">
  <p class="notice">Welcome. Please choose your language and time zone.</p>
  <p>Language: <select name="localeName"><s:iterator value="localeOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
     Time zone: <select name="timezone"><s:iterator value="timeZoneOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
     <input type="submit" name="save" value="Save"/> <input type="submit" name="cancel" value="Later"/></p>
</form>
</s:if>

<s:if test="!groupView">
<h2>Server <s:property value="serverMetaInfo.serverName"/></h2>
<p>MySQL <s:property value="serverMetaInfo.serverVersion"/> on <s:property value="serverMetaInfo.host"/>:<s:property value="serverMetaInfo.port"/>,
   <s:property value="serverMetaInfo.osName"/> <s:property value="serverMetaInfo.osVersion"/>,
   agent <s:property value="serverMetaInfo.agentVersion"/>, last contact <s:date name="serverMetaInfo.lastAgentContact" format="yyyy-MM-dd HH:mm:ss"/></p>
</s:if>

<h2>Heat chart</h2>
<s:include value="/WEB-INF/pages/monitor/heatChart.jsp"/>

<h2>Critical events</h2>
<m:paging numRecords="numRecords" currentPage="page" limit="limit" action="PageDashboardEvents"/>
<table>
  <tr><th>Time</th><th>Server</th><th>Rule</th><th>Level</th></tr>
  <s:iterator value="history">
  <tr>
    <td><s:date name="getOffsetDate(severeAlarmTimestamp)" format="yyyy-MM-dd HH:mm:ss"/></td>
    <td><s:property value="serverObj.serverName"/></td>
    <td><a href="${pageContext.request.contextPath}/EventsInfo.action?historyId=<s:property value="historyId"/>"><s:property value="monitor"/></a></td>
    <td><s:property value="currentAlarmLevel.levelName"/></td>
  </tr>
  </s:iterator>
</table>

<h2>Graphs</h2>
<p><s:iterator value="graphs">
  <a href="<s:url action="FullGraph"><s:param name="graphName" value="top"/></s:url>"><img src="<s:url action="Graph" method="thumb"><s:param name="graphName" value="top"/></s:url>" width="<s:property value="thumbWidth"/>" height="<s:property value="thumbHeight"/>" alt="<s:property/>"/></a>
</s:iterator></p>

<form action="${pageContext.request.contextPath}/UpdateFullGraph.action" method="post">
  <p>Full graph <select name="graphName"><s:iterator value="graphs"><option><s:property/></option></s:iterator></select>
     from (yyyy-mm-dd) <input type="text" name="fromDate" size="10"/>
     <select name="fromHours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>:<select name="fromMinutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>
     to <input type="text" name="toDate" size="10"/>
     <select name="toHours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>:<select name="toMinutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>
     <input type="submit" value="Show"/></p>
</form>

<h2>Favorite graphs</h2>
<form action="${pageContext.request.contextPath}/SetGraphFavorites.action" method="post">
  <p><s:iterator value="{0, 1, 2, 3, 4, 5}" id="slot">
    <select name="favorites"><s:iterator value="favoritesOptions"><option value="<s:property value="value"/>" <s:if test="#slot < graphs.length && value == graphs[#slot]">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
  </s:iterator>
  <input type="submit" value="Save"/></p>
</form>

<h2>Graph defaults</h2>
<form action="${pageContext.request.contextPath}/SetDashboardGraphDefaults.action" method="post">
  <p>Interval: <select name="hours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> hours
     <select name="minutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> minutes</p>
  <p>Full graph: <input type="text" name="width" size="4" value="530"/> x <input type="text" name="height" size="4" value="210"/>
     Thumbnail: <input type="text" name="thumbWidth" size="4" value="<s:property value="thumbWidth"/>"/> x <input type="text" name="thumbHeight" size="4" value="<s:property value="thumbHeight"/>"/>
     <input type="submit" value="Save"/></p>
</form>
</body>
</html>
