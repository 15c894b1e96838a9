package app.view;

/**
 * The platform's view of the game board, handed out by GameSession.getStage().
 */
public interface BoardView {
}
