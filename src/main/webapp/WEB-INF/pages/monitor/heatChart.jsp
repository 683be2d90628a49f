<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The heat chart: one row per group, one per server, one column per heat chart rule. The
     Dashboard includes it; the HeatChart action answers with it alone to refresh it. --%>
<%@ taglib prefix="s" uri="/struts-tags" %>
<table class="heatChart">
  <tr>
    <th>Server</th><th>Agent</th><th>MySQL</th>
    <s:iterator value="heatChart[0].records"><th><s:property value="ruleName"/></th></s:iterator>
    <th>Critical</th><th>Warning</th><th>Info</th>
  </tr>
  <s:iterator value="heatChart">
  <tr class="group">
    <td><s:property value="groupName"/></td>
    <td><s:property value="agentStatus"/></td>
    <td><s:property value="serverStatus"/></td>
    <s:iterator value="records"><td class="<s:property value="currentAlarmLevel"/>"><s:property value="currentAlarmLevel"/></td></s:iterator>
    <td><s:property value="numCritical > maxCounterSize ? maxCounterSize + '+' : numCritical"/></td>
    <td><s:property value="numWarning > maxCounterSize ? maxCounterSize + '+' : numWarning"/></td>
    <td><s:property value="numInfo > maxCounterSize ? maxCounterSize + '+' : numInfo"/></td>
  </tr>
  <s:iterator value="serverRecords">
  <tr>
    <td><a href="<s:url action="SelectServers"><s:param name="server" value="serverId"/><s:param name="retAction" value="'Dashboard.action'"/></s:url>"><s:property value="serverName"/></a></td>
    <td><s:property value="agentStatus"/></td>
    <td><s:property value="serverStatus"/></td>
    <s:iterator value="records"><td class="<s:property value="currentAlarmLevel"/>"><s:if test="showLink"><a href="<s:url action="FilterEvents"><s:param name="server" value="[1].serverId"/><s:param name="ruleId" value="ruleId"/><s:param name="status" value="'open'"/></s:url>"><s:property value="currentAlarmLevel"/></a></s:if><s:else><s:property value="currentAlarmLevel"/></s:else></td></s:iterator>
    <td><s:property value="numCritical"/></td>
    <td><s:property value="numWarning"/></td>
    <td><s:property value="numInfo"/></td>
  </tr>
  </s:iterator>
  </s:iterator>
</table>
<p><s:property value="numRules"/> rules. <a href="${pageContext.request.contextPath}/HeatChart.action">Refresh</a></p>
