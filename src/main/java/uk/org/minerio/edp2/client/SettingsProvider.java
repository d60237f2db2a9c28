package uk.org.minerio.edp2.client;

/**
 * Gives the settings of the EDP to log in to, read afresh at each login.
 */
public interface SettingsProvider
{
    Settings getEdpSettings();
}
