package com.MelbeZa.PosterPhotoMaker.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One {@link Subscribe} method bound to its listener object. Once invalidated it delivers no more
 * events.
 */
class EventHandler {
	private final Object target;
	private final Method method;
	private boolean valid = true;

	EventHandler(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
	}

	/** Calls the method with the event; exceptions it throws come wrapped. */
	public void handleEvent(Object event) throws InvocationTargetException {
		if (!valid) {
			throw new IllegalStateException("Invalidated: " + this);
		}
		try {
			method.invoke(target, event);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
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
