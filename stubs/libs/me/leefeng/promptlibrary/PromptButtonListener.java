// Stand-in for promptlibrary (not served by any registry here): called when a sheet button is tapped.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
