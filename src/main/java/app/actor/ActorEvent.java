package app.actor;

/**
 * A running animation, passed to an ActorListener as the source of its events.
 */
public abstract class ActorEvent {
}
