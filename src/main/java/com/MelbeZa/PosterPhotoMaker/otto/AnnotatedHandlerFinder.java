package com.MelbeZa.PosterPhotoMaker.otto;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the {@link Produce} and {@link Subscribe} methods among a listener's public methods,
 * keyed by event type.
 */
final class AnnotatedHandlerFinder {

	private AnnotatedHandlerFinder() {
	}

	/** A producer takes no arguments and returns its event type; one producer per type. */
	static Map<Class<?>, EventProducer> findAllProducers(Object listener) {
		Map<Class<?>, EventProducer> producers = new HashMap<Class<?>, EventProducer>();
		for (Method method : listener.getClass().getMethods()) {
			if (method.isBridge() || !method.isAnnotationPresent(Produce.class)) continue;
			Class<?> eventType = method.getReturnType();
			if (method.getParameterTypes().length != 0 || eventType == Void.TYPE) {
				throw new IllegalArgumentException("@Produce method must take no arguments and return a value: " + method);
			}
			if (producers.containsKey(eventType)) {
				throw new IllegalArgumentException("Second @Produce method for " + eventType + ": " + method);
			}
			producers.put(eventType, new EventProducer(listener, method));
		}
		return producers;
	}

	/** A subscriber takes exactly one argument, the event type it receives. */
	static Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
		Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>, Set<EventHandler>>();
		for (Method method : listener.getClass().getMethods()) {
			if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)) continue;
			Class<?>[] parameterTypes = method.getParameterTypes();
			if (parameterTypes.length != 1) {
				throw new IllegalArgumentException("@Subscribe method must take exactly one argument: " + method);
			}
			Set<EventHandler> forType = handlers.get(parameterTypes[0]);
			if (forType == null) {
				forType = new HashSet<EventHandler>();
				handlers.put(parameterTypes[0], forType);
			}
			forType.add(new EventHandler(listener, method));
		}
		return handlers;
	}
}
