<?xml version="1.0" encoding="UTF-8"?>
<!-- Pseudocode view, small font (12px), without HTTP headers. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>

  <xsl:template match="/">
    <html>
      <body style="font-family: Arial; font-size: 12px">
        <xsl:apply-templates select="logged_call/http_body/*"/>
      </body>
    </html>
  </xsl:template>

  <!-- an element holding only text: name = "value" -->
  <xsl:template match="*[not(*)]">
    <div>
      <b><xsl:value-of select="local-name()"/></b>
      <xsl:call-template name="attributes"/>
      <xsl:text> = </xsl:text>
      <xsl:choose>
        <xsl:when test="@*[local-name()='nil'] = 'true' or @*[local-name()='nil'] = '1'">
          <i>null</i>
        </xsl:when>
        <xsl:otherwise>
          <font color="#0000c0">"<xsl:value-of select="."/>"</font>
        </xsl:otherwise>
      </xsl:choose>
    </div>
  </xsl:template>

  <!-- an element with child elements: name { ... } -->
  <xsl:template match="*">
    <div>
      <b><xsl:value-of select="local-name()"/></b>
      <xsl:call-template name="attributes"/>
      <xsl:text> {</xsl:text>
    </div>
    <div style="margin-left: 20px">
      <xsl:apply-templates select="*"/>
    </div>
    <div>}</div>
  </xsl:template>

  <!-- attributes other than the schema instance ones, as (name = "value", ...) -->
  <xsl:template name="attributes">
    <xsl:variable name="attrs" select="@*[not(namespace-uri()='http://www.w3.org/2001/XMLSchema-instance')]"/>
    <xsl:if test="$attrs">
      <xsl:text> (</xsl:text>
      <xsl:for-each select="$attrs">
        <xsl:if test="position() &gt; 1">, </xsl:if>
        <font color="#808080"><xsl:value-of select="local-name()"/> = "<xsl:value-of select="."/>"</font>
      </xsl:for-each>
      <xsl:text>)</xsl:text>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
