<?xml version="1.0" encoding="UTF-8"?>
<!--
  The console login page of BaseConsoleFilter. Input: filter_root/request, the URL asked for;
  the form sends j_username and j_password back to it.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/filter_root">
    <html>
      <head><title>AWSI console login</title></head>
      <body style="font-family: Arial; font-size: 12px">
        <h2>AWSI console login</h2>
        <form method="post" action="{request}">
          <table border="0">
            <tr><td>User:</td><td><input type="text" name="j_username"/></td></tr>
            <tr><td>Password:</td><td><input type="password" name="j_password"/></td></tr>
            <tr><td colspan="2"><input type="submit" value="Login"/></td></tr>
          </table>
        </form>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
