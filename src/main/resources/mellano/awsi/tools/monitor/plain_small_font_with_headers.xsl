<?xml version="1.0" encoding="UTF-8"?>
<!-- Plain view, small font (12px), with HTTP headers. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <!-- The text is the message as sent: headers (when shown), a blank line, then the body. -->
  <xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:value-of select="logged_call/http_headers"/>
    <xsl:text>&#10;</xsl:text>
    <xsl:copy-of select="logged_call/http_body/node()"/>
  </xsl:template>
</xsl:stylesheet>
