/*
 * Matches a pattern against text, where '*' stands for any run of characters, '?' for any one
 * character, and '\' makes the next pattern character literal. Each query runs in one of three fit
 * modes: exact (the whole text), prefix (the start of the text) or substring (the first match
 * anywhere). It reports the index where the match starts, which the boolean forms compare with 0.
 * When case-insensitive, the pattern is lowercased once at construction and each text character as
 * it is compared. With patternMatch off the wildcards are literal, and substring searches use a
 * plain character scan.
 */
package mellano.awsi.util;

/**
 * Simple pattern matcher supporting the * and ? wildcards and \ escapes,
 * optionally case insensitive.
 */

public class RegularExpression {

  /**
   * Exact must consume all of the text, prefix may leave text after the match, and random tries
   * each start position in turn.
   */
  private static final int
    FIT_EXACT  = 1,
    FIT_PREFIX = 2,
    FIT_RANDOM = 3;

  private char[] patternChars;
  private int     patternLength;
  private boolean caseSensitive = true;
  /**
   * When set, a '*' is never extended across a '\n' character or past the end of the text.
   */
  private boolean breakOnNewline = true;
  /**
   * When false, '*', '?' and '\' are compared as ordinary characters.
   */
  private boolean patternMatch = true;

  public static class MatchResult {
    private int startIndex;
    private int length;

    public void setStartIndex(int s) { startIndex = s;}

    public int getLength() { return length;}

    public int getStartIndex() { return startIndex;}

    public MatchResult(int startIndex, int length) {
      this.startIndex = startIndex;
      this.length = length;
    }
  }

  /**
   * Its start of -1 makes substringMatch return -1 and the boolean forms fail when nothing
   * matches.
   */
  public static final MatchResult NO_MATCH = new MatchResult( -1, -1);

  public static final char CHAR_ESCAPE   = '\\';
  public static final char CHAR_WILDCARD = '*';
  public static final char CHAR_ANY      = '?';

  public static boolean isSpecialChar(char ch) {
    return ch == CHAR_ANY || ch == CHAR_WILDCARD || ch == CHAR_ESCAPE;
  }

  public RegularExpression(String pattern, boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    this.patternChars = ( isCaseSensitive() ? pattern : pattern.toLowerCase()).
        toCharArray();
    this.patternLength = patternChars.length;
  }

  public RegularExpression(String pattern) {
    this(pattern, true);
  }

  /**
   * Equality means the pattern exactly matches the argument's string form; a null argument is
   * tried as the text "null".
   */
  public boolean equals(Object obj) {
    return exactMatch(String.valueOf(obj));
  }

  public String toString() {
    return new String(this.patternChars);
  }

  private MatchResult findLiteralMatch(final char[] text, int startIndex, final int length)
  {
    boolean match;
    int patIdx;
    int txtIdx;

    // An empty pattern matches with length 0 at startIndex, even when startIndex is the end of the
    // text.
    if(patternLength == 0 && startIndex <= length) return new MatchResult( startIndex, 0);

    // Each position whose character equals the first pattern character is checked forward; for
    // example, pattern "ab" in "xab" fails at 0 and returns start 1, length 2.
    while(startIndex < length)
      {
      if(
        (isCaseSensitive() ? text[startIndex] : Character.toLowerCase( text[startIndex])) ==
          patternChars[ 0]
      )
        {
        match = true;
        for(
          patIdx = 1, txtIdx = startIndex + 1;
          patIdx < patternLength;
          ++patIdx, ++txtIdx
          )
          {
          if(
            txtIdx >= length ||
            (isCaseSensitive() ? text[ txtIdx] : Character.toLowerCase( text[ txtIdx])) !=
               patternChars[ patIdx]
            )
            {
            match = false;
            break;
            }
          }

        if(match)
          {
          if(txtIdx == length) return new MatchResult( startIndex, txtIdx - startIndex);
          else if(txtIdx < length) return new MatchResult( startIndex, txtIdx - startIndex);
          }
        }

      ++startIndex;

      }// end of while

    return NO_MATCH;

  }

  /*
  Wildcard matching, allowing for \ escapes and finding the
  starting point of any match
  */

  private MatchResult findPatternMatch(final char[] text, int startIndex, final int length,final int fitMode) {
    char pc;
    int starTxtIdx;
    int starPatIdx;
    int txtIdx;
    int patIdx;

    // Start positions run up to and including length, so a pattern such as "*" can still match the
    // empty tail.
    while(startIndex <= length)
      {
      patIdx = 0;
      txtIdx = startIndex;
      starTxtIdx = -1;
      starPatIdx = -1;

      // In exact mode the loop goes on after the pattern is used up while a '*' was seen and text
      // remains, so that star can absorb the rest.
      while(patIdx != patternLength || (fitMode == FIT_EXACT && starTxtIdx != -1 && txtIdx < length))
        {
        if(patIdx == patternLength)
          {
          // exact fit with text left over: the last '*' absorbs one more character
          if(this.breakOnNewline && text[starTxtIdx] == '\n')
            {
            break;
            }
          patIdx = starPatIdx;
          txtIdx =(++starTxtIdx);
          continue;
          }
        pc = patternChars[patIdx];
        if(this.patternMatch)
          {
          if(pc == CHAR_WILDCARD )
            {
            // Records where the star's text begins and where the pattern resumes after it. On a
            // later mismatch matching restarts there with one more character given to the star:
            // "a*c" on "abbc" tries 'b', then 'b', then matches 'c', giving start 0, length 4.
            starTxtIdx = txtIdx;
            starPatIdx = ++patIdx;
            continue;
            }
          else if(pc == CHAR_ANY)
            {
            // '?' takes one character unchecked; if that runs past the end, txtIdx ends beyond
            // length and neither result branch below accepts it.
            ++txtIdx;
            ++patIdx;
            continue;
            }
          else if(pc == CHAR_ESCAPE && patIdx + 1 < patternLength)
            {
            pc = patternChars[++patIdx];
            }
          }
        if(txtIdx >= length) break;
        if((isCaseSensitive() ? text[txtIdx] : Character.toLowerCase( text[txtIdx])) == pc)
          {
          ++patIdx;
          ++txtIdx;
          }
        else if(starTxtIdx == -1)
          {
          break;
          }
        else
          {
          patIdx = starPatIdx;
          if(this.breakOnNewline && (starTxtIdx == length || text[starTxtIdx] == '\n'))
            {
            break;
            }
          txtIdx =(++starTxtIdx);
          }
        }//while match
      if(patIdx == patternLength)
        {
        if(txtIdx == length)
          {
          return new MatchResult( startIndex, txtIdx - startIndex);
          }
        else if(txtIdx < length)
          {
          // In exact mode, leftover text is accepted only where the last '*' stopped at a newline:
          // "a*" on "a\nb" gives start 0, length 1, so exactMatch is true.
          if(fitMode != FIT_EXACT || starTxtIdx == txtIdx)
            {
            return new MatchResult( startIndex, txtIdx - startIndex);
            }
          }
        }
      // only a substring search tries further start positions
      if(fitMode != FIT_RANDOM) return NO_MATCH;
      ++startIndex;
      }//while text
    return NO_MATCH;
  }

  private int computeMatchStart(final char[] text, final int startIndex, final int length,int fitMode) {
    // Only a substring search with patternMatch off uses the literal scan; exact and prefix checks
    // always go through the wildcard matcher, which honours patternMatch itself.
    return (this.patternMatch || fitMode != FIT_RANDOM)
      ? findPatternMatch(text, startIndex, length, fitMode).getStartIndex()
      : findLiteralMatch(text, startIndex, length).getStartIndex();
  }

  public MatchResult findSubstringMatch(char[] text, int startIndex, int length) {
    return
      this.patternMatch
        ? findPatternMatch(text, startIndex, length, FIT_RANDOM)
        : findLiteralMatch(text, startIndex, length);
  }

  public int substringMatch(char[] text, int startIndex, int length) {
    return computeMatchStart(text, startIndex, length, FIT_RANDOM);
  }

  public boolean exactMatch(char[] text, int startIndex, int length) {
    // Compares the returned start with 0, so the result can be true only when startIndex is 0.
    return computeMatchStart(text, startIndex, length, FIT_EXACT) == 0;
  }

  public boolean prefixMatch(char[] text, int startIndex, int length) {
    return computeMatchStart(text, startIndex, length, FIT_PREFIX ) == 0;
  }

  public int substringMatch(char[] text) {
    return computeMatchStart(text, 0, text.length, FIT_RANDOM);
  }

  public boolean exactMatch(char[] text) {
    return computeMatchStart(text, 0, text.length, FIT_EXACT) == 0;
  }

  public boolean prefixMatch(char[] text) {
    return computeMatchStart(text, 0, text.length, FIT_PREFIX) == 0;
  }

  public MatchResult findSubstringMatch(String text) {
    char[] textChars = text.toCharArray();
    return this.patternMatch
      ? findPatternMatch(textChars, 0, textChars.length, FIT_RANDOM)
      : findLiteralMatch(textChars, 0, textChars.length);
  }

  public int substringMatch(String text) {
    char[] textChars = text.toCharArray();
    return computeMatchStart(textChars, 0, textChars.length, FIT_RANDOM);
  }

  public boolean exactMatch(String text) {
    char[] textChars = text.toCharArray();
    return computeMatchStart(textChars, 0, textChars.length, FIT_EXACT) == 0;
  }

  public boolean prefixMatch(String text) {
    char[] textChars = text.toCharArray();
    return computeMatchStart(textChars, 0, textChars.length, FIT_PREFIX) == 0;
  }

  public boolean isPatternMatch() {  return this.patternMatch; }

  public void setPatternMatch(boolean patternMatch) { this.patternMatch = patternMatch; }

  public boolean isBreakOnNewline() {  return this.breakOnNewline; }

  public void setBreakOnNewline(boolean breakOnNewline) { this.breakOnNewline = breakOnNewline; }

  public boolean isCaseSensitive() { return this.caseSensitive; }

}
