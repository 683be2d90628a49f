<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Rule</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Rule <s:property value="name"/></h1>
<%-- SaveRule comes back here with the errors and the input when the rule is not valid. --%>
<form action="${pageContext.request.contextPath}/SaveRule.action" method="post">
  <input type="hidden" name="ruleUuid" value="<s:property value="ruleUuid"/>"/>
  <input type="hidden" name="sourceAction" value="<s:property value="sourceAction"/>"/>
  <%-- The address of this editor, to come back to; the page is shown by a forward from it. --%>
  <input type="hidden" name="sourceActionUrl" value="<s:property value="#request['javax.servlet.forward.servlet_path']"/><s:if test="#request['javax.servlet.forward.query_string'] != null">?<s:property value="#request['javax.servlet.forward.query_string']"/></s:if>"/>
  <p>Name: <input type="text" name="name" size="40" value="<s:property value="name"/>"/>
     Version: <input type="text" name="version" size="8" value="<s:property value="version"/>"/>
     <s:if test="certified">(certified)</s:if></p>
  <%-- A new category name is sent only when "new category" is chosen. --%>
  <p>Category: <select name="categoryId" onchange="this.form.categoryName.disabled = this.value != '-1'"><s:iterator value="categoryOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select>
     <input type="text" name="categoryName" value="<s:property value="categoryName"/>" <s:if test="categoryOptions.{? #this.selected}.size() > 0">disabled="disabled"</s:if>/></p>
  <p>Expression:<br/><textarea name="expression" rows="3" cols="80"><s:property value="expression"/></textarea></p>
  <p>Thresholds: info <input type="text" name="infoThreshold" value="<s:property value="infoThreshold"/>"/>
     warning <input type="text" name="warningThreshold" value="<s:property value="warningThreshold"/>"/>
     critical <input type="text" name="criticalThreshold" value="<s:property value="criticalThreshold"/>"/></p>
  <table>
    <tr><th>Variable</th><th>Data item</th><th>Instance</th></tr>
    <s:iterator value="collectInfoList">
    <tr>
      <td><input type="text" name="variableName" value="<s:property value="variableName"/>"/></td>
      <td><select name="itemId"><s:iterator value="itemOptions"><option value="<s:property value="value"/>" <s:if test="value == [1].itemId">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select></td>
      <td><input type="text" name="instance" value="<s:property value="instance"/>"/></td>
    </tr>
    </s:iterator>
  </table>
  <p>Default frequency: <select name="defaultFrequencyHours"><s:iterator value="hourOptions"><option value="<s:property value="value"/>" <s:if test="value == defaultFrequencyHours">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select> hours
     <select name="defaultFrequencyMinutes"><s:iterator value="minuteOptions"><option value="<s:property value="value"/>" <s:if test="value == defaultFrequencyMinutes">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select> minutes</p>
  <p>Description:<br/><textarea name="description" rows="3" cols="80"><s:property value="description"/></textarea></p>
  <p>Advice:<br/><textarea name="advice" rows="3" cols="80"><s:property value="advice"/></textarea></p>
  <p>Command:<br/><textarea name="command" rows="3" cols="80"><s:property value="command"/></textarea></p>
  <p>Information:<br/><textarea name="info" rows="3" cols="80"><s:property value="info"/></textarea></p>
  <p><input type="submit" name="save" value="Save"/> <input type="submit" name="cancel" value="Cancel"/></p>
</form>
</body>
</html>
