@echo off
rem Starts the viewer on this disc with the recordings in ..\video
start "" ..\jre\bin\javaw.exe -cp "lib\*" uk.org.minerio.observer.MineRioObserVer -i ..\video
