package seltavan.app.common;

/**
 * Answers of the server's version check (CommonService.isLatestVersion) that the app acts on;
 * getValue is the plain text the server sends.
 */
public enum VersionChecker
{
	/**
	 * getValue must equal the server's text exactly, case included.
	 */
	MUST_UPDATE("MustUpdate"),
	NEW_VERSION_AVAILABLE("NewVersionAvailable");

	private final String value;

	VersionChecker(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
