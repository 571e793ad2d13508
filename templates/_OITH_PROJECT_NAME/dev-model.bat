@echo off
rem Compiles the models into target\classes, where Load Models and Generate read them.
call mvn -q compile
