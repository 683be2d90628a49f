<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Graphs</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Graphs <s:property value="serverContext"/></h1>
<%-- One form per time display, so that the fields of the other one are not sent. --%>
<form action="${pageContext.request.contextPath}/UpdateGraphs.action" method="post">
  <input type="hidden" name="timeDisplay" value="interval"/>
  <p><s:property value="getTxt('graphs.option.timeDisplay.interval')"/>:
     <select name="intervalHours"><s:iterator value="intervalHourOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select> hours
     <select name="intervalMinutes"><s:iterator value="intervalMinuteOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select> minutes,
     size <input type="text" name="width" size="4" value="<s:property value="width"/>"/> x <input type="text" name="height" size="4" value="<s:property value="height"/>"/>
     <input type="submit" value="Update"/></p>
</form>
<form action="${pageContext.request.contextPath}/UpdateGraphs.action" method="post">
  <input type="hidden" name="timeDisplay" value="fromTo"/>
  <p><s:property value="getTxt('graphs.option.timeDisplay.fromTo')"/>:
     <input type="text" name="fromDate" size="10" value="<s:property value="fromDate"/>"/>
     <select name="fromHours"><s:iterator value="fromHourOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>:<select name="fromMinutes"><s:iterator value="fromMinuteOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
     to <input type="text" name="toDate" size="10" value="<s:property value="toDate"/>"/>
     <select name="toHours"><s:iterator value="toHourOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>:<select name="toMinutes"><s:iterator value="toMinuteOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
     (yyyy-mm-dd), size <input type="text" name="width" size="4" value="<s:property value="width"/>"/> x <input type="text" name="height" size="4" value="<s:property value="height"/>"/>
     <input type="submit" value="Update"/></p>
</form>
<p>Showing: <s:iterator value="timeDisplayOptions"><s:if test="selected"><s:property value="label"/></s:if></s:iterator>
   (<a href="${pageContext.request.contextPath}/UpdateGraphs.action?reset=1">back to the defaults</a>)</p>

<s:iterator value="graphs">
<h2><s:property value="name"/></h2>
<p><img src="<s:url action="Graph"><s:param name="graphName" value="name"/></s:url>" alt="<s:property value="name"/>"/></p>
</s:iterator>

<h2>Graph defaults</h2>
<%-- Posts to a JSON action: its answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<form action="${pageContext.request.contextPath}/SetGraphDefaults.action" method="post">
  <p>Interval: <select name="hours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> hours
     <select name="minutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select> minutes,
     size <input type="text" name="width" size="4" value="800"/> x <input type="text" name="height" size="4" value="300"/>
     <input type="submit" value="Save"/></p>
</form>
</body>
</html>
