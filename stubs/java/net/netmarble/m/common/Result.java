package net.netmarble.m.common;

/**
 * Stand-in for the maker's service SDKs (not rebuilt here): the outcome of one call.
 */
public class Result {
	private final boolean success;
	private final String message;

	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	/** A success, or a failure naming the first of the keys that the params lack. */
	public static Result requiring(java.util.Map<String, String> params, String... keys) {
		for (String key : keys) {
			if (params.get(key) == null || params.get(key).length() == 0) {
				return new Result(false, "missing " + key);
			}
		}
		return new Result(true, "success");
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
