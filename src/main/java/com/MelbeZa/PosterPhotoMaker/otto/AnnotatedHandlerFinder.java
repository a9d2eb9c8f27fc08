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

	/** Keyed by each producer's return type, the event it makes. */
	static Map<Class<?>, EventProducer> findAllProducers(Object listener) {
		Map<Class<?>, EventProducer> producers = new HashMap<Class<?>, EventProducer>();
		for (Method method : listener.getClass().getMethods()) {
			if (method.isBridge() || !method.isAnnotationPresent(Produce.class)) continue;
			producers.put(method.getReturnType(), new EventProducer(listener, method));
		}
		return producers;
	}

	/** Keyed by the type of each subscriber's one argument, the event it receives. */
	static Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
		Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>, Set<EventHandler>>();
		for (Method method : listener.getClass().getMethods()) {
			if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)) continue;
			Class<?> eventType = method.getParameterTypes()[0];
			Set<EventHandler> forType = handlers.get(eventType);
			if (forType == null) {
				forType = new HashSet<EventHandler>();
				handlers.put(eventType, forType);
			}
			forType.add(new EventHandler(listener, method));
		}
		return handlers;
	}
}
