package app.actor;

/**
 * Told about the progress of an animation: 2 when it starts, 4 when it ends, 8 when it completes
 * (after its last repeat).
 */
public interface ActorListener {

    void onActorEvent(int type, ActorEvent event);
}
