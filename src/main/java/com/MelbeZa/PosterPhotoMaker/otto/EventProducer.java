package com.MelbeZa.PosterPhotoMaker.otto;

import java.lang.reflect.Method;

/**
 * One {@link Produce} method bound to its listener object.
 */
class EventProducer {
	private final Object target;
	private final Method method;

	EventProducer(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	@Override
	public String toString() {
		return "[EventProducer " + method + "]";
	}
}
