package com.MelbeZa.PosterPhotoMaker.otto;

import java.lang.reflect.Method;

/**
 * One {@link Subscribe} method bound to its listener object.
 */
class EventHandler {
	private final Object target;
	private final Method method;

	EventHandler(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	@Override
	public String toString() {
		return "[EventHandler " + method + "]";
	}

	/** Handlers are kept in sets: the same method on the same object is one handler. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EventHandler)) return false;
		EventHandler other = (EventHandler) obj;
		return target == other.target && method.equals(other.method);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(target) + method.hashCode();
	}
}
