/*
 * Maps a Java package and target namespace to a schema location and a suppress-file flag, using
 * wildcard rules read from a SchemaLocationDescriptor. init turns each descriptor entry into a
 * ResolverEntry holding compiled package and namespace patterns. Both public lookups call
 * findBestMatch, which collects every entry whose patterns accept the inputs and, when several do,
 * prefers an exact pattern and otherwise the longest one. Until init runs with entries, lookups
 * return null and false.
 */
package mellano.awsi.tools.wsdl;

import mellano.awsi.generator.SchemaLocationDescriptor;
import mellano.awsi.generator.WSDescriptor;

import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * DefaultSchemaLocationResolver
 */
public class DefaultSchemaLocationResolver implements SchemaLocationResolver {

	/**
	 * Starts empty so lookups made before init find no match; init replaces the whole array rather
	 * than adding to it.
	 */
	protected ResolverEntry[] resolverEntries = new ResolverEntry[0];

	public DefaultSchemaLocationResolver() {
		super();
	}

	/**
	 * 
	 * @param descriptor
	 */
	public DefaultSchemaLocationResolver(WSDescriptor descriptor) {
		this();
		// The descriptor is dereferenced here, so it must not be null.
		init(descriptor.getSchemaLocations());
	}

	public String getSchemaLocation(String javaPackage, QName targetNS) {
		ResolverEntry match = findBestMatch(javaPackage, targetNS);
		String location = match == null ? null : match.getLocation();
		return location;
	}

	public boolean isSuppressFile(String javaPackage, QName targetNS) {
		ResolverEntry match = findBestMatch(javaPackage, targetNS);
		boolean suppressFile = match == null ? false : match.isSuppressFile();
		return suppressFile;
	}

	protected ResolverEntry findBestMatch(String javaPackage, QName targetNS) {
		ArrayList<ResolverEntry> matches = new ArrayList<ResolverEntry>();
		for (int i = 0, resolverEntries_len = resolverEntries == null ? 0
				: resolverEntries.length; i < resolverEntries_len; i++) {
			ResolverEntry resolverEntry = resolverEntries[i];
			if (resolverEntry.matches(javaPackage, targetNS)) {
				matches.add(resolverEntry);
			}
		}
		ResolverEntry match = null;
		// No match gives null and a single match is returned directly; only ties reach the ranking
		// overload.
		switch (matches.size()) {
		case 0:
			match = null;
			break;
		case 1:
			match = (ResolverEntry) matches.get(0);
			break;
		default:
			match = findBestMatch(javaPackage, targetNS, matches);
			break;
		}
		return match;
	}

	/**
	 * Picks the entry whose pattern equals the package or namespace exactly,
	 * otherwise one of the entries with the longest patterns.
	 */
	protected ResolverEntry findBestMatch(String javaPackage, QName targetNS, ArrayList<ResolverEntry> matches) {
		int inx_pkg = -1;
		int inx_ns = -1;
		int maxPkgLen = 0;
		int maxNsLen = 0;
		ResolverEntry bestMatch = null;
		// The loop ends at the first entry whose pattern is exact, because bestMatch is then
		// non-null.
		for (int i = 0; i < matches.size() && bestMatch == null; i++) {
			ResolverEntry entry = (ResolverEntry) matches.get(i);
			boolean exactPkg = false;
			Pattern pkgPtrn = entry.getPackagePattern();
			if (pkgPtrn != null && javaPackage != null) {
				// Builds the source this package would produce as a rule; equal sources mean the
				// entry was written for exactly this package.
				String ptrn = toPatternSource(javaPackage);
				exactPkg = pkgPtrn.pattern().equals(ptrn);
			}
			boolean exactNS = false;
			Pattern nsPtrn = entry.getNamespacePattern();
			if (nsPtrn != null && targetNS != null) {
				// Uses the same QName.toString text that ResolverEntry.matches tests, so the two
				// comparisons agree.
				String uri = targetNS.toString();
				String ptrn = toPatternSource(uri);
				exactNS = nsPtrn.pattern().equals(ptrn);
			}
			if (exactPkg || exactNS) {
				bestMatch = entry;
				continue;
			}
			// Pattern length stands in for specificity. A missing pattern counts as zero and never
			// wins, and the strict comparison keeps the earliest of equal lengths. Example: for
			// com.foo.bar, rule com.* gives ^com\..*$ (9 characters) and rule com.foo.* gives
			// ^com\.foo\..*$ (14), so the second rule is kept.
			int pkglen = pkgPtrn == null ? 0 : pkgPtrn.pattern().length();
			if (pkglen > maxPkgLen) {
				maxPkgLen = pkglen;
				inx_pkg = i;
			}
			int nslen = nsPtrn == null ? 0 : nsPtrn.pattern().length();
			if (nslen > maxNsLen) {
				maxNsLen = nslen;
				inx_ns = i;
			}
		}
		if (bestMatch == null) {
			// When both the longest-package and longest-namespace entries were found, the one
			// earlier in list order wins; when only one kind was recorded, that one is used.
			int inx = inx_ns < 0 ? inx_pkg : inx_pkg < 0 ? inx_ns : Math.min(inx_ns, inx_pkg);
			// inx stays -1 only when none of the tied entries had any pattern.
			if (inx > -1) {
				bestMatch = (ResolverEntry) matches.get(inx);
			}
		}
		return bestMatch;
	}

	public void init(SchemaLocationDescriptor locationDescriptor) {
		// A null descriptor leaves the current entries unchanged.
		if (locationDescriptor == null)
			return;

		ArrayList<ResolverEntry> resolverEntriesList = new ArrayList<ResolverEntry>();
		SchemaLocationDescriptor.Entry[] entries = locationDescriptor.getLocationEntries();
		int len = entries == null ? 0 : entries.length;
		for (int i = 0; i < len; i++) {
			SchemaLocationDescriptor.Entry entry = entries[i];
			// Entries keep descriptor order, which decides ties in findBestMatch.
			ResolverEntry resolverEntry = createResolverEntry(entry);
			resolverEntriesList.add(resolverEntry);
		}
		resolverEntries = (ResolverEntry[]) resolverEntriesList.toArray(new ResolverEntry[0]);
	}

	protected ResolverEntry createResolverEntry(SchemaLocationDescriptor.Entry entry) {
		// A blank or uncompilable value yields a null pattern, and ResolverEntry.matches treats a
		// null pattern as accepting anything.
		Pattern pkgPtrn = toPattern(entry.getPackageName());
		Pattern nsPtrn = toPattern(entry.getNameSpace());
		String location = entry.getSchemaLocation();
		boolean suppressFile = entry.isSuppressFile();
		ResolverEntry resolverEntry = new ResolverEntry(pkgPtrn, nsPtrn, location, suppressFile);
		return resolverEntry;
	}

	/**
	 * Turns a wildcard string into an anchored regex source ("." literal, "*" any).
	 */
	protected String toPatternSource(String str) {
		if (str == null)
			return null;
		str = str.trim();
		if (str.length() == 0)
			return null;
		// Dots become literal and each star becomes .*, so com.* turns into ^com\..*$; other regex
		// characters pass through as written.
		str = str.replaceAll("\\.", "\\\\.").replaceAll("\\*", "\\.\\*");
		str = "^".concat(str).concat("$");
		return str;
	}

	protected Pattern toPattern(String str) {
		str = toPatternSource(str);
		if (str == null)
			return null;
		Pattern ptrn = null;
		try {
			ptrn = Pattern.compile(str);
		} catch (Throwable th) {
			System.err.println("Waring: ignorring pattern: " + str);
		}
		return ptrn;
	}

	protected class ResolverEntry {
		protected Pattern packagePattern = null;
		protected Pattern namespacePattern = null;
		protected String location = null;
		protected boolean suppressFile = false;

		public ResolverEntry(Pattern packagePattern, Pattern namespacePattern, String location, boolean suppressFile) {
			this.packagePattern = packagePattern;
			this.namespacePattern = namespacePattern;
			this.location = location;
			this.suppressFile = suppressFile;
		}

		public Pattern getPackagePattern() {
			return packagePattern;
		}

		public Pattern getNamespacePattern() {
			return namespacePattern;
		}

		public String getLocation() {
			return location;
		}

		public boolean isSuppressFile() {
			return suppressFile;
		}

		public boolean matches(String packageName, QName nameSpace) {
			boolean match = true;
			// A null package is tested as the empty string, so a rule of just * still accepts it
			// while a literal package rule does not.
			if (packageName == null)
				packageName = "";
			String uri = nameSpace != null ? nameSpace.toString() : "";
			// Each non-null pattern must match the whole text; an entry with neither pattern
			// matches every input.
			if (match && packagePattern != null) {
				match &= packagePattern.matcher(packageName).matches();
			}
			if (match && namespacePattern != null)
				match &= namespacePattern.matcher(uri).matches();
			return match;
		}

	}

}
