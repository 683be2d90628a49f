<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="m" uri="/WEB-INF/merlin.tld" %>
<html>
<head><title>Replication</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Replication</h1>
<s:iterator value="replicationGroups">
<h2><s:property value="groupObject.groupName"/> (<s:property value="type"/>)</h2>
<p>Slave IO: <s:property value="ioStatus"/>, slave SQL: <s:property value="sqlStatus"/>,
   behind: <span class="<s:if test="secondsBehindCritical">critical</s:if>"><s:property value="secondsBehindInterval.toDisplayString()"/></span>
   <s:if test="!stateKnown">(state unknown)</s:if>
   <s:if test="lastError != null">, last error: <s:property value="lastError"/></s:if></p>
<table>
  <tr>
    <th><m:sortColumn action="SortReplicationNodes" column="name" primarySort="primarySort" primarySortDesc="primarySortDesc">Server</m:sortColumn></th>
    <th>Type</th>
    <th><m:sortColumn action="SortReplicationNodes" column="slaveIO" primarySort="primarySort" primarySortDesc="primarySortDesc">Slave IO</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="slaveSQL" primarySort="primarySort" primarySortDesc="primarySortDesc">Slave SQL</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="secondsBehind" primarySort="primarySort" primarySortDesc="primarySortDesc">Behind</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="binlog" primarySort="primarySort" primarySortDesc="primarySortDesc">Binlog</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="binlogPos" primarySort="primarySort" primarySortDesc="primarySortDesc">Position</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="masterBinlog" primarySort="primarySort" primarySortDesc="primarySortDesc">Master binlog</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="masterBinlobPos" primarySort="primarySort" primarySortDesc="primarySortDesc">Master position</m:sortColumn></th>
    <th><m:sortColumn action="SortReplicationNodes" column="lastError" primarySort="primarySort" primarySortDesc="primarySortDesc">Last error</m:sortColumn></th>
  </tr>
  <s:iterator value="nodes">
  <tr>
    <td style="padding-left: <s:property value="depth"/>em"><a href="${pageContext.request.contextPath}/ReplicationNodeInfo.action?serverId=<s:property value="server.serverId"/>"><s:property value="server.serverName"/></a></td>
    <td><s:property value="type"/></td>
    <td><s:property value="ioStatus"/></td>
    <td><s:property value="sqlStatus"/></td>
    <td class="<s:if test="secondsBehindCritical">critical</s:if>"><s:property value="secondsBehindInterval.toDisplayString()"/></td>
    <td><s:property value="binlog"/></td>
    <td><s:property value="binlogPosition"/></td>
    <td><s:property value="masterBinlog"/></td>
    <td><s:property value="masterBinlogPosition"/></td>
    <td><s:property value="lastError"/></td>
  </tr>
  </s:iterator>
</table>
</s:iterator>
<s:if test="replicationGroups.isEmpty()"><p>No replication groups have been found.</p></s:if>
</body>
</html>
