<%@ page contentType="text/html; charset=UTF-8" %>
<h2>Logging in and setup</h2>
<p>On the first start the setup page asks for the subscription credentials or a product key, the
advisor bundle, the administrator and the agent user. Afterwards log in with the administrator.</p>
<h2>Settings</h2>
<ul>
  <li>Global: e-mail and SNMP notification, subscription credentials, re-inventory frequency, data
  and log purging, product key upload.</li>
  <li>Servers: groups of servers; create, rename and delete groups, add and remove servers.</li>
  <li>Users: the users of the console and of the agents, with their roles.</li>
  <li>Notification: named lists of e-mail recipients.</li>
  <li>Logs: the server logs, their level and their entries.</li>
  <li>Preferences: your name, password, role, locale and time zone.</li>
</ul>
