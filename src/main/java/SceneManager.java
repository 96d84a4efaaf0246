/**
 * GameCanvas creates one and nothing calls it.
 */
public class SceneManager {
	public SceneManager(GameCanvas game) {
	}
}
