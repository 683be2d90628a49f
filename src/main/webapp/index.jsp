<%-- The welcome page: leads to the dashboard (the login page first when no one is logged in). --%>
<% response.sendRedirect(request.getContextPath() + "/Dashboard.action"); %>
