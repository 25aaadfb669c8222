/*
 * Immutable squad member; the package-private constructor limits creation to the progress package,
 * as in GameState's roster.
 */
package lorlarex.games.bombsquad.demo.progress;

/**
 * A member of the squad.
 * 
 */
public final class Hero {
    public final String name;
    public final int age;
    public final int stars;

    Hero(String name, int age, int stars){
        this.name = name;
        this.age = age;
        this.stars = stars;
    }
}
