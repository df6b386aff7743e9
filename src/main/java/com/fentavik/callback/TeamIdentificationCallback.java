package com.fentavik.callback;

import com.fentavik.protocol.data.mode.TeamIdentificationInfo;

/**
 * The team identification steps report to their host: a step saved (1-3), or back to the
 * previous step with the input kept.
 */
public interface TeamIdentificationCallback {

    void onTeamIdentificationResult(int step, TeamIdentificationInfo info);

    void onTeamIdentificationBack(TeamIdentificationInfo info);
}
