<?xml version="1.0" encoding="UTF-8"?>
<!--
  The server control page. Input as for AwsiServlet.xsl, plus allservices/@alive (the engine runs)
  and service/@enabled (the service runs). Links carry __command and __service
  (ConsolePropsHelper); the form posts service jars to deploy.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/allservices">
    <html>
      <head><title>AWSI server control</title></head>
      <body style="font-family: Arial; font-size: 12px">
        <h2>AWSI server control</h2>
        <p>
          <xsl:choose>
            <xsl:when test="@alive = 'true'">Server is running. <a href="?__command=stop">Stop</a></xsl:when>
            <xsl:otherwise>Server is stopped. <a href="?__command=start">Start</a></xsl:otherwise>
          </xsl:choose>
        </p>
        <h3>Services</h3>
        <table border="1" cellspacing="0" cellpadding="3">
          <tr><th>Service</th><th>Provider</th><th>Style</th><th>Encoding</th><th>Status</th><th>Actions</th></tr>
          <xsl:for-each select="service">
            <tr>
              <td><a href="{@url}?wsdl"><xsl:value-of select="@name"/></a></td>
              <td><xsl:value-of select="@provider"/></td>
              <td><xsl:value-of select="@style"/></td>
              <td><xsl:value-of select="@encoding"/></td>
              <td>
                <xsl:choose>
                  <xsl:when test="@enabled = 'true'">enabled</xsl:when>
                  <xsl:otherwise>suspended</xsl:otherwise>
                </xsl:choose>
              </td>
              <td>
                <xsl:choose>
                  <xsl:when test="@enabled = 'true'"><a href="?__command=suspend&amp;__service={@name}">Suspend</a></xsl:when>
                  <xsl:otherwise><a href="?__command=resume&amp;__service={@name}">Resume</a></xsl:otherwise>
                </xsl:choose>
                <xsl:text> | </xsl:text>
                <a href="?__command=remove&amp;__service={@name}">Remove</a>
              </td>
            </tr>
          </xsl:for-each>
        </table>
        <h3>Deploy service jars</h3>
        <form method="post" enctype="multipart/form-data" action="">
          <input type="file" name="jar"/>
          <input type="submit" value="Deploy"/>
        </form>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
