package com.MelbeZa.PosterPhotoMaker.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One {@link Produce} method bound to its listener object. Once invalidated it produces nothing.
 */
class EventProducer {
	private final Object target;
	private final Method method;
	private boolean valid = true;

	EventProducer(Object target, Method method) {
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

	/** Calls the method and returns the event it made; exceptions it throws come wrapped. */
	public Object produceEvent() throws InvocationTargetException {
		if (!valid) {
			throw new IllegalStateException("Invalidated: " + this);
		}
		try {
			return method.invoke(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "[EventProducer " + method + "]";
	}
}
