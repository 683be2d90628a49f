<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Servers</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Servers and groups</h1>
<%-- The forms post to JSON actions: their answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<s:iterator value="groups">
  <h2><s:property value="group.groupName"/></h2>
  <s:if test="!group.defaultGroup">
    <form action="${pageContext.request.contextPath}/RenameServerGroup.action" method="post">
      <input type="hidden" name="groupId" value="<s:property value="group.groupId"/>"/>
      <input type="text" name="newGroupName" value="<s:property value="group.groupName"/>"/><input type="submit" value="Rename"/>
    </form>
    <form action="${pageContext.request.contextPath}/DeleteServerGroup.action" method="post">
      <input type="hidden" name="groupId" value="<s:property value="group.groupId"/>"/><input type="submit" value="Delete group"/>
    </form>
    <form action="${pageContext.request.contextPath}/AddToServerGroup.action" method="post">
      <input type="hidden" name="groupId" value="<s:property value="group.groupId"/>"/>
      <select name="serverList" multiple="multiple">
        <s:iterator value="defaultGroup.servers"><option><s:property value="serverName"/></option></s:iterator>
      </select>
      <input type="submit" value="Add to group"/>
    </form>
  </s:if>
  <table>
    <tr><th>Id</th><th>Server</th><th>Agent</th><th>MySQL</th><th></th></tr>
    <s:iterator value="servers">
    <tr>
      <td><s:property value="server.serverId"/></td>
      <td><a href="${pageContext.request.contextPath}/GetServerAndGroupDetails.action?serverId=<s:property value="server.serverId"/>&amp;groupId=<s:property value="[1].group.groupId"/>"><s:property value="server.serverName"/></a>
        <s:if test="ungrouped">(not in a group)</s:if></td>
      <td><s:property value="status.agentStatus"/></td>
      <td><s:property value="status.mysqldStatus"/></td>
      <td>
        <s:if test="[1].group.defaultGroup">
          <form action="${pageContext.request.contextPath}/DeleteServer.action" method="post">
            <input type="hidden" name="serverId" value="<s:property value="server.serverId"/>"/><input type="submit" value="Delete server"/>
          </form>
        </s:if>
        <s:else>
          <form action="${pageContext.request.contextPath}/RemoveFromServerGroup.action" method="post">
            <input type="hidden" name="groupId" value="<s:property value="[1].group.groupId"/>"/>
            <input type="hidden" name="serverId" value="<s:property value="server.serverId"/>"/><input type="submit" value="Remove from group"/>
          </form>
        </s:else>
      </td>
    </tr>
    </s:iterator>
  </table>
</s:iterator>

<h2>New group</h2>
<form action="${pageContext.request.contextPath}/CreateServerGroup.action" method="post">
  <p>Name: <input type="text" name="newGroupName"/> <input type="submit" value="Create"/></p>
</form>
</body>
</html>
