<?xml version="1.0" encoding="UTF-8"?>
<!--
  Pages of the WSDL invoker. Links and forms lead back to the invoker itself: a query such as
  "?.service=ID" or a form sent with GET to "." carries the request keys read by PropsHelper
  (.wsdl, .postpone, .service, .method, .url, build and the argument keys <name>, <name>.size,
  <name>.newsize, <name>.isnil, <name>.newisnil).
  Only the waiting page has a head element: the refresh meta tag counts only there (the
  charset meta tag the serializer adds to it makes the pane read that page twice).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>

  <!-- list of all services, with the form to add a WSDL -->
  <xsl:template match="/allservices">
    <html>
      <body style="font-family: Arial; font-size: 12px">
        <h2>WSDL invoker</h2>
        <form method="get" action=".">
          <table border="0">
            <tr>
              <td>WSDL file or URL:</td>
              <td><input type="text" name=".wsdl" size="60" value=""/></td>
              <td><input type="submit" value="Add WSDL"/></td>
            </tr>
          </table>
        </form>
        <h3>Services</h3>
        <xsl:choose>
          <xsl:when test="service">
            <table border="1" cellspacing="0" cellpadding="3">
              <tr><th>Service</th><th>WSDL</th></tr>
              <xsl:for-each select="service">
                <tr>
                  <td><a href="?.service={@service}"><xsl:value-of select="@name"/></a></td>
                  <td><xsl:value-of select="@wsdl"/></td>
                </tr>
              </xsl:for-each>
            </table>
          </xsl:when>
          <xsl:otherwise>
            <p><i>No service loaded yet. Add a WSDL above.</i></p>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- WSDL still being parsed: the page reloads itself until the parser is done -->
  <xsl:template match="/postpone">
    <html>
      <head><meta http-equiv="refresh" content="1;.?.wsdl=&amp;.postpone={@postpone}"/></head>
      <body style="font-family: Arial; font-size: 12px">
        <h2>WSDL invoker</h2>
        <p>Loading the WSDL, please wait ...</p>
      </body>
    </html>
  </xsl:template>

  <!-- one service and its operations -->
  <xsl:template match="/service">
    <html>
      <body style="font-family: Arial; font-size: 12px">
        <xsl:call-template name="navigation"/>
        <h2>Service <xsl:value-of select="@name"/></h2>
        <p>WSDL: <xsl:value-of select="@wsdl"/></p>
        <xsl:if test="@message">
          <p><font color="blue">Invocation done; the call went through the monitor listening on port <b><xsl:value-of select="@message"/></b>.</font></p>
        </xsl:if>
        <h3>Operations</h3>
        <xsl:choose>
          <xsl:when test="method">
            <ul>
              <xsl:for-each select="method">
                <li><a href="?.method={@method}&amp;build=true"><xsl:value-of select="@name"/></a></li>
              </xsl:for-each>
            </ul>
          </xsl:when>
          <xsl:otherwise>
            <p><i>The service has no operations.</i></p>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- the invocation form of one operation -->
  <xsl:template match="/method">
    <html>
      <body style="font-family: Arial; font-size: 12px">
        <xsl:call-template name="navigation"/>
        <h2>Operation <xsl:value-of select="@name"/></h2>
        <xsl:if test="@message">
          <p><font color="red"><xsl:value-of select="@message"/></font></p>
        </xsl:if>
        <form method="get" action=".">
          <input type="hidden" name=".method" value="{@method}"/>
          <table border="0" cellspacing="0" cellpadding="2">
            <tr>
              <td>Service URL:</td>
              <td><input type="text" name=".url" size="60" value="{@url}"/></td>
            </tr>
          </table>
          <xsl:choose>
            <xsl:when test="arg">
              <table border="1" cellspacing="0" cellpadding="3">
                <tr><th>Argument</th><th>Type</th><th>nil</th><th>Value</th></tr>
                <xsl:apply-templates select="arg"/>
              </table>
            </xsl:when>
            <xsl:otherwise>
              <p><i>No arguments.</i></p>
            </xsl:otherwise>
          </xsl:choose>
          <p><input type="submit" value="Invoke"/></p>
          <p><font color="gray">After an array size or a nil mark is changed, Invoke rebuilds the form first.</font></p>
        </form>
      </body>
    </html>
  </xsl:template>

  <!-- one argument row; compound and array arguments list their components below it -->
  <xsl:template match="arg">
    <xsl:param name="indent" select="0"/>
    <tr>
      <td>
        <xsl:call-template name="spaces"><xsl:with-param name="n" select="$indent"/></xsl:call-template>
        <b><xsl:value-of select="@title"/></b>
      </td>
      <td><font color="gray"><xsl:value-of select="@class"/></font></td>
      <td>
        <xsl:choose>
          <xsl:when test="@nillable = 'true'">
            <input type="hidden" name="{@name}.isnil" value="{boolean(@isnil = 'true')}"/>
            <xsl:choose>
              <xsl:when test="@isnil = 'true'">
                <input type="checkbox" name="{@name}.newisnil" value="true" checked="checked"/>
              </xsl:when>
              <xsl:otherwise>
                <input type="checkbox" name="{@name}.newisnil" value="true"/>
              </xsl:otherwise>
            </xsl:choose>
          </xsl:when>
          <xsl:when test="@isnil = 'true'">
            <!-- not nillable but always sent as nil, e.g. an abstract type -->
            <input type="hidden" name="{@name}.isnil" value="true"/>
            <input type="hidden" name="{@name}.newisnil" value="true"/>
            <xsl:text>nil</xsl:text>
          </xsl:when>
          <xsl:otherwise>&#160;</xsl:otherwise>
        </xsl:choose>
      </td>
      <td>
        <xsl:choose>
          <xsl:when test="@isnil = 'true'"><i>nil</i></xsl:when>
          <xsl:when test="@enum = 'true'">
            <select name="{@name}">
              <xsl:for-each select="fix[not(. = preceding-sibling::fix)]">
                <option value="{.}"><xsl:value-of select="."/></option>
              </xsl:for-each>
            </select>
          </xsl:when>
          <xsl:when test="@array = 'true'">
            <input type="hidden" name="{@name}.size" value="{@size}"/>
            <xsl:text>size </xsl:text>
            <input type="text" name="{@name}.newsize" size="4" value="{@size}"/>
          </xsl:when>
          <xsl:when test="@compound = 'true'">&#160;</xsl:when>
          <xsl:otherwise>
            <input type="text" name="{@name}" size="40" value="{.}"/>
          </xsl:otherwise>
        </xsl:choose>
      </td>
    </tr>
    <xsl:if test="not(@isnil = 'true')">
      <xsl:apply-templates select="arg">
        <xsl:with-param name="indent" select="$indent + 1"/>
      </xsl:apply-templates>
    </xsl:if>
  </xsl:template>

  <!-- a failure: the stack trace, one line element per line -->
  <xsl:template match="/error">
    <html>
      <body style="font-family: Arial; font-size: 12px">
        <xsl:call-template name="navigation"/>
        <h2><font color="red">Error</font></h2>
        <xsl:if test="@method">
          <p><a href="?.method={@method}&amp;build=true">Back to the operation</a></p>
        </xsl:if>
        <xsl:for-each select="line">
          <xsl:choose>
            <xsl:when test="position() = 1">
              <b><font color="red"><xsl:value-of select="."/></font></b><br/>
            </xsl:when>
            <xsl:otherwise>
              <font color="red"><xsl:value-of select="."/></font><br/>
            </xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="navigation">
    <p>
      <a href=".">All services</a>
      <xsl:if test="@service">
        <xsl:text> | </xsl:text>
        <a href="?.service={@service}">Service operations</a>
      </xsl:if>
    </p>
  </xsl:template>

  <xsl:template name="spaces">
    <xsl:param name="n"/>
    <xsl:if test="$n &gt; 0">
      <xsl:text>&#160;&#160;&#160;&#160;</xsl:text>
      <xsl:call-template name="spaces"><xsl:with-param name="n" select="$n - 1"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
