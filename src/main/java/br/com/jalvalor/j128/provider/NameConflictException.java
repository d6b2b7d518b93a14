package br.com.jalvalor.j128.provider;

/**
 * Indicates that an alias or an engine name is equal to another alias or
 * engine name.
 */
public class NameConflictException extends RuntimeException {
    public NameConflictException(String conflictType, String name, EngineInformation newInfo, EngineInformation oldInfo) {
        super("Name conflict error. Conflict type:" + conflictType + " over name:" + name + "\n\told engine :" + oldInfo
                + "\n\tnew engine:" + newInfo);
    }
}
