<?xml version="1.0" encoding="UTF-8"?>
<!--
  The list of services made by AwsiServlet.serverDescription:
  allservices(@url) / service(@name, @url, @provider, @style, @encoding) / method(@name).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/allservices">
    <html>
      <head><title>AWSI services</title></head>
      <body style="font-family: Arial; font-size: 12px">
        <h2>Deployed services</h2>
        <xsl:choose>
          <xsl:when test="service">
            <ul>
              <xsl:for-each select="service">
                <li>
                  <b><xsl:value-of select="@name"/></b>
                  (<xsl:value-of select="@provider"/>, <xsl:value-of select="@style"/>, <xsl:value-of select="@encoding"/>)
                  <a href="{@url}?wsdl">(wsdl)</a>
                  <ul>
                    <xsl:for-each select="method">
                      <li><xsl:value-of select="@name"/></li>
                    </xsl:for-each>
                  </ul>
                </li>
              </xsl:for-each>
            </ul>
          </xsl:when>
          <xsl:otherwise>
            <p><i>No service is deployed.</i></p>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
