<?xml version="1.0" encoding="UTF-8"?>
<!-- Colored XML view, small font (12px), without HTTP headers. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>

  <xsl:template match="/">
    <html>
      <body style="font-family: Courier New, monospace; font-size: 12px">
        <xsl:apply-templates select="logged_call/http_body/node()"/>
      </body>
    </html>
  </xsl:template>

  <!-- empty element: <name/> -->
  <xsl:template match="*[not(node())]">
    <div>
      <xsl:call-template name="starttag"><xsl:with-param name="end" select="'/&gt;'"/></xsl:call-template>
    </div>
  </xsl:template>

  <!-- element holding only text: <name>text</name> on one line -->
  <xsl:template match="*[not(*) and node()]">
    <div>
      <xsl:call-template name="starttag"/>
      <b><xsl:value-of select="."/></b>
      <xsl:call-template name="endtag"/>
    </div>
  </xsl:template>

  <!-- element with child elements: children indented between the tags -->
  <xsl:template match="*">
    <div>
      <xsl:call-template name="starttag"/>
    </div>
    <div style="margin-left: 20px">
      <xsl:apply-templates select="node()"/>
    </div>
    <div>
      <xsl:call-template name="endtag"/>
    </div>
  </xsl:template>

  <xsl:template match="text()">
    <div><b><xsl:value-of select="."/></b></div>
  </xsl:template>

  <xsl:template match="comment()">
    <div><font color="#808080">&lt;!--<xsl:value-of select="."/>--&gt;</font></div>
  </xsl:template>

  <xsl:template match="processing-instruction()"/>

  <xsl:template name="starttag">
    <xsl:param name="end" select="'&gt;'"/>
    <font color="#0000ff">&lt;</font>
    <font color="#800000"><xsl:value-of select="name()"/></font>
    <!-- namespace declarations made on this element -->
    <xsl:variable name="parentns" select="../namespace::*"/>
    <xsl:for-each select="namespace::*[name() != 'xml']">
      <xsl:variable name="ns" select="."/>
      <xsl:if test="not($parentns[name() = name($ns) and . = $ns])">
        <xsl:text> </xsl:text>
        <font color="#ff0000">xmlns<xsl:if test="name() != ''">:<xsl:value-of select="name()"/></xsl:if></font>
        <font color="#0000ff">="<xsl:value-of select="."/>"</font>
      </xsl:if>
    </xsl:for-each>
    <xsl:for-each select="@*">
      <xsl:text> </xsl:text>
      <font color="#ff0000"><xsl:value-of select="name()"/></font>
      <font color="#0000ff">="<xsl:value-of select="."/>"</font>
    </xsl:for-each>
    <font color="#0000ff"><xsl:value-of select="$end"/></font>
  </xsl:template>

  <xsl:template name="endtag">
    <font color="#0000ff">&lt;/</font>
    <font color="#800000"><xsl:value-of select="name()"/></font>
    <font color="#0000ff">&gt;</font>
  </xsl:template>
</xsl:stylesheet>
