<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Advisors</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Advisors</h1>
<p><a href="${pageContext.request.contextPath}/AddToSchedule.action">Schedule rules</a> |
   <a href="${pageContext.request.contextPath}/CurrentSchedule.action">Current schedule</a> |
   <a href="${pageContext.request.contextPath}/CheckForUpdates.action">Advisor bundle</a> |
   <a href="${pageContext.request.contextPath}/ManageRule!create.action">New rule</a></p>
<%-- The category and delete forms post to JSON actions: their answer is {"ret":true} or
     {"ret":false,"msg":...}; notices show on the next page. --%>
<form action="${pageContext.request.contextPath}/CreateCategory.action" method="post">
  <p>New category: <input type="text" name="name"/> <input type="submit" value="Create"/></p>
</form>
<s:iterator value="categories">
<h2><s:property value="category.name"/></h2>
<form action="${pageContext.request.contextPath}/RenameCategory.action" method="post">
  <input type="hidden" name="categoryId" value="<s:property value="category.id"/>"/>
  <input type="text" name="name" value="<s:property value="category.name"/>"/> <input type="submit" value="Rename"/>
</form>
<form action="${pageContext.request.contextPath}/DeleteCategory.action" method="post">
  <input type="hidden" name="categoryId" value="<s:property value="category.id"/>"/> <input type="submit" value="Delete category"/>
</form>
<table>
  <tr><th>Rule</th><th>Version</th><th>Certified</th><th></th></tr>
  <s:iterator value="rules">
  <tr>
    <td><a href="${pageContext.request.contextPath}/RuleInfo.action?ruleUuid=<s:property value="rule.uuid"/>"><s:property value="rule.name"/></a></td>
    <td><s:property value="rule.version"/></td>
    <td><s:if test="rule.certified">yes</s:if><s:else>no</s:else></td>
    <td>
      <a href="${pageContext.request.contextPath}/ManageRule!edit.action?ruleUuid=<s:property value="rule.uuid"/>">Edit</a>
      <a href="${pageContext.request.contextPath}/ManageRule!copy.action?ruleUuid=<s:property value="rule.uuid"/>">Copy</a>
      <form action="${pageContext.request.contextPath}/DeleteRule.action" method="post">
        <input type="hidden" name="ruleUuid" value="<s:property value="rule.uuid"/>"/><input type="submit" value="Delete"/>
      </form>
    </td>
  </tr>
  </s:iterator>
</table>
</s:iterator>
</body>
</html>
