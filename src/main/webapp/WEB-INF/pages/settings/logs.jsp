<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Logs</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Logs</h1>
<%-- Threshold and clear post to JSON actions: their answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<p>Entries: <s:property value="totalCount"/>, last change: <s:date name="lastModified" format="yyyy-MM-dd HH:mm:ss"/>
  (<a href="${pageContext.request.contextPath}/FilterLog.action?reset=1">show all</a>)</p>
<table>
  <tr><th>Log</th><th>Entries</th><th>Last change</th><th>Threshold</th><th></th></tr>
  <s:iterator value="logs">
  <tr>
    <td><a href="${pageContext.request.contextPath}/FilterLog.action?reset=1&amp;logName=<s:property value="name"/>"><s:property value="name"/></a></td>
    <td><s:property value="entries"/></td>
    <td><s:date name="lastModified" format="yyyy-MM-dd HH:mm:ss"/></td>
    <td>
      <form action="${pageContext.request.contextPath}/UpdateThreshold.action" method="post">
        <input type="hidden" name="name" value="<s:property value="name"/>"/>
        <select name="thresholdSelect"><s:iterator value="logLevelOptions"><option value="<s:property value="value"/>" <s:if test="value == [1].threshold.name()">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
        <input type="submit" value="Set"/>
      </form>
    </td>
    <td>
      <form action="${pageContext.request.contextPath}/ClearLogs.action" method="post">
        <input type="hidden" name="name" value="<s:property value="name"/>"/><input type="submit" value="Clear"/>
      </form>
    </td>
  </tr>
  </s:iterator>
</table>
</body>
</html>
